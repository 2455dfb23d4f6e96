/*
 * Supplies square photo cells from a caller-owned list of PhotoDto. Images load asynchronously
 * through the given ImageLoader and DisplayImageOptions. Each cell's URL is adapted to the screen
 * by ImageHelper, and a cell with no URL gets a placeholder. add and clear change the same list
 * object the constructor received, then notify the view so it redraws.
 */
package com.lanleria.twin.photo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.dto.PhotoDto;
import com.lanleria.twin.helpers.ImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	Context context;
	List<PhotoDto> photos;
	DateFormat dateFormat;
	private ImageLoader imageLoader;
	private DisplayImageOptions defaultOptions;

	public PhotoAdapter(Context context, List<PhotoDto> photos,
			ImageLoader imageLoader, DisplayImageOptions defaultOptions) {
		this.context = context;
		this.photos = photos;
		dateFormat = SimpleDateFormat.getTimeInstance();
		this.imageLoader = imageLoader;
		this.defaultOptions = defaultOptions;
	}

	public int getCount() {
		// A null list counts as zero items until add creates one.
		return photos != null ? photos.size() : 0;
	}

	public PhotoDto getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		// Every item reports id 0, so ids do not identify photos.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.photo_item, null);

			DisplayMetrics displayMetrics = DpHelper
					.getDisplayMetrics(context);
			// The cell side is 80% of the screen width over four columns; for example, 1080 px
			// gives 1080*0.8/4 = 216 px. It is set only when the view is first inflated, and
			// recycled views keep it.
			int size = (int) (displayMetrics.widthPixels*0.8f/4);
			// AbsListView.LayoutParams is used because the cell's parent is an AbsListView.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, size);
			v.setLayoutParams(params);
		}
		PhotoDto photo = getItem(position);

		ImageView userPhoto = (ImageView) v.findViewById(R.id.userPhoto);
		// The null branch sets the placeholder explicitly; otherwise a recycled ImageView would go
		// on showing the previous cell's photo.
		if (photo.getUrl()!=null) {
			imageLoader.displayImage(ImageHelper.getScreenAdaptedImageUrl(context, photo.getUrl()),
					userPhoto,defaultOptions);
		} else {
			userPhoto.setImageResource(R.drawable.default_photo);
		}

		return v;
	}

	/**
	 * Creates the list on first use, appends the items in order, and refreshes the attached view.
	 */
	public void add(List<PhotoDto> list) {
		if (photos == null) {
			photos = new ArrayList<PhotoDto>();
		}
		photos.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the raw URLs without the screen suffix, in adapter order. A photo with no URL adds
	 * null, and a null list gives an empty result.
	 */
	public ArrayList<String> getAllPhotoUrls() {
		ArrayList<String> photoUrls = new ArrayList<String>();
		if (photos!=null) {
			for (PhotoDto photo : photos) {
				photoUrls.add(photo.getUrl());
			}
		}
		
		return photoUrls;
	}

	/**
	 * Needs a non-null list, from the constructor or add. It also empties the list the caller
	 * passed in, because the adapter holds that same reference.
	 */
	public void clear() {
		photos.clear();
		notifyDataSetChanged();
	}
}
