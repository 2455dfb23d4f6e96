/*
 * Pages through a fixed list of prebuilt views. When a page is shown, its comicsImage ImageView
 * gets the drawable of the description at the same index. When the page is destroyed, that image
 * is cleared, so only pages currently attached hold images.
 */
package com.lanleria.twin.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleria.sociallib.R;
import com.lanleria.twin.ComicsActivity;

import java.util.List;

public class ComicsPagerAdapter extends PagerAdapter {
	List<? extends View> pages = null;
	/**
	 * Indexed in parallel with pages, so it needs at least as many entries as pages has.
	 */
	ComicsActivity.ComicsDescription[] descriptions;

	public ComicsPagerAdapter(List<? extends View> pages, ComicsActivity.ComicsDescription[] descriptions) {
        this.pages = pages;
        this.descriptions = descriptions;
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		if (position < pages.size()) {
			v = pages.get(position);
	    	ImageView imageView = (ImageView) v.findViewById(R.id.comicsImage);
	    	imageView.setImageResource(descriptions[position].getImage());
	    	container.addView(v, 0);
		}
    	return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
		if (position < pages.size()) {
			View v = pages.get(position);
			// release the image so the bitmap can be reclaimed
			((ImageView)v.findViewById(R.id.comicsImage)).setImageBitmap(null);
			container.removeView(pages.get(position));
		}
    }

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	@Override
	public void finishUpdate(View view) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View view) {}
	
	/**
	 * Only drops the view from the list. descriptions is left as it is, and the pager sees the
	 * change only after the caller calls notifyDataSetChanged.
	 */
	public void remove(int position) {
		pages.remove(position);
	}
};
