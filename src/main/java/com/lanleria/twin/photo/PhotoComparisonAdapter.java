/*
 * Supplies list rows for photo comparisons from a caller-owned list of PhotoComparisonDto. Each
 * row shows a winner photo, a looser photo and a top label. A missing label is built from
 * startLabel plus the comparison's registration date and stored back into the DTO. Row height is a
 * fixed share of the screen height. add and clear change the received list in place and refresh
 * the view.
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
import android.widget.TextView;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.dto.PhotoComparisonDto;
import com.lanleria.twin.helpers.ImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PhotoComparisonAdapter extends BaseAdapter {

	Context context;
	List<PhotoComparisonDto> photos;
	DateFormat dateFormat;
	private ImageLoader imageLoader;
	private DisplayImageOptions defaultOptions;
	String startLabelStr;

	public PhotoComparisonAdapter(Context context,
			List<PhotoComparisonDto> photos, ImageLoader imageLoader,
			DisplayImageOptions defaultOptions,
			String startLabel) {
		this.context = context;
		this.photos = photos;
		// SHORT style for both date and time, in the default locale; it is used only to build
		// missing labels.
		dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.SHORT);
		this.imageLoader = imageLoader;
		this.defaultOptions = defaultOptions;
		this.startLabelStr = startLabel;

	}

	public int getCount() {
		// A null list gives zero rows until add creates one.
		return photos != null ? photos.size() : 0;
	}

	public PhotoComparisonDto getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell comparisons apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.compared_photo_item, null);

			DisplayMetrics displayMetrics = DpHelper
					.getDisplayMetrics(context);
			// Row height is 80% of the screen height over 3.5 rows; for example, 1920 px gives
			// 1920*0.8/3.5 = 438.857, truncated to 438 px. Width fills the parent, and recycled
			// rows keep the size from when they were inflated.
			int h = (int) (displayMetrics.heightPixels*0.8f/3.5f);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, h);
			v.setLayoutParams(params);

		}
		PhotoComparisonDto photo = getItem(position);
		ImageView winnerPhotoView= (ImageView) v.findViewById(R.id.winnerPhoto);
		
		TextView topLabel = (TextView)( v.findViewById(R.id.topLabel));
		
		// The label is generated once and written into the DTO, so later binds reuse it and the
		// caller's object is changed.
		if(photo.getLabel()==null){
			photo.setLabel(startLabelStr+" "+dateFormat.format(photo.getRegDate()));
		}
		topLabel.setText(photo.getLabel());
		// Each photo slot falls back to the placeholder drawable when its URL is null, so a
		// recycled row does not show the previous comparison's image.
		if (photo.getWinnerPhotoUrl() != null) {
			imageLoader.displayImage(ImageHelper.getScreenAdaptedImageUrl(context, photo.getWinnerPhotoUrl()),
					winnerPhotoView, defaultOptions);
		} else {
			winnerPhotoView.setImageResource(R.drawable.default_photo);
		}

		
		ImageView looserPhotoView= (ImageView) v.findViewById(R.id.looserPhoto);
		// The looser photo follows the same rules as the winner photo: screen-adapted URL, or the
		// placeholder when the URL is null.
		if (photo.getLooserPhotoUrl() != null) {
			imageLoader.displayImage(ImageHelper.getScreenAdaptedImageUrl(context, photo.getLooserPhotoUrl()),
					looserPhotoView, defaultOptions);
		} else {
			looserPhotoView.setImageResource(R.drawable.default_photo);
		}

		return v;
	}

	/**
	 * Creates the list on first use, appends the comparisons in order, and notifies the view.
	 */
	public void add(List<PhotoComparisonDto> list) {
		if (photos == null) {
			photos = new ArrayList<PhotoComparisonDto>();
		}
		photos.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Needs a non-null list from the constructor or add. It clears the caller's list itself, not a
	 * copy.
	 */
	public void clear() {
		photos.clear();
		notifyDataSetChanged();
	}
}
