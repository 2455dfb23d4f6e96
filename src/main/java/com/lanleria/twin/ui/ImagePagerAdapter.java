/*
 * Supplies a ViewPager with ready-made ImageViews from a list the caller also holds. The pager
 * adds and removes these views itself, and returning POSITION_NONE lets a notify after remove
 * rebuild every page.
 */
package com.lanleria.twin.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of prebuilt image views; after remove every page is rebuilt.
 */
public class ImagePagerAdapter extends PagerAdapter {
	List<ImageView> pages;

	public ImagePagerAdapter(List<ImageView> pages) {
		// The caller's list is stored as is, so changes the caller makes to it are visible here.
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = pages.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so notifyDataSetChanged drops and recreates all pages and
		// the positions after a removed page stay right.
		return POSITION_NONE;
	}

	/**
	 * Does not notify the pager; the caller must call notifyDataSetChanged afterwards.
	 */
	public void remove(int position) {
		pages.remove(position);
	}
}
