/*
 * Backs a grid of user tiles from a list the adapter shares with its creator. addNewUsers and
 * clearAllUsers change that list and then notify the view. getView sizes each newly inflated cell
 * as a square, fills in the name and avatar, and signals lastItemHandler whenever the final
 * position is bound.
 */
package com.lanleria.twin.users;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.helpers.ImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends BaseAdapter {
	/**
	 * Pixels subtracted from the screen width before it is split into four cells.
	 */
	public static final int DEFAULT_DECREASE_WIDTH = 50;
	
	Context context;
	/**
	 * The caller's list reference is stored directly, so addNewUsers and clearAllUsers also change
	 * the list the caller passed in. It may be null until one of them runs.
	 */
	List<UserShortInformationDto> users;
	
	DateFormat dateFormat;
	private int itemLayout;
	private ImageLoader imageLoader;
	private DisplayImageOptions defaultOptions;
	/**
	 * Both constructors overwrite this default with their decreaseWidth argument.
	 */
	private int decreaseWidth = DEFAULT_DECREASE_WIDTH;
	private Handler lastItemHandler;
	private boolean showUserName;

	public UsersAdapter(int itemLayout, Context context, int decreaseWidth, List<UserShortInformationDto> users, ImageLoader imageLoader, DisplayImageOptions defaultOptions, boolean showUserName, Handler handler) {
		this.itemLayout = itemLayout;
		this.context = context;
		this.users = users;
		this.dateFormat = SimpleDateFormat.getTimeInstance();
		this.imageLoader = imageLoader;
		this.defaultOptions = defaultOptions;
		this.decreaseWidth = decreaseWidth;
		this.lastItemHandler = handler;
		this.showUserName = showUserName;
	}
	/**
	 * Shows user names and has no last-item handler.
	 */
	public UsersAdapter(int itemLayout, Context context, int decreaseWidth, List<UserShortInformationDto> users, ImageLoader imageLoader, DisplayImageOptions defaultOptions) {
		this(itemLayout, context, decreaseWidth, users, imageLoader, defaultOptions, true, null);
	}

	public void addNewUsers(List<UserShortInformationDto> newUsers) {
		if (users == null) {
			users = new ArrayList<UserShortInformationDto>();
		}
		users.addAll(newUsers);
		notifyDataSetChanged();
	}

	public void clearAllUsers() {
		if (users == null) {
			users = new ArrayList<UserShortInformationDto>();
		}
		users.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null-safe, unlike getItem. With a null list the count is 0, so no position is ever
		// requested.
		return users != null ? users.size() : 0;
	}

	@Override
	public UserShortInformationDto getItem(int position) {
		return users.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Size and name visibility are set only on inflation. Recycled views keep them, which
		// works because showUserName and decreaseWidth never change after construction.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate(itemLayout, null);
			DisplayMetrics displayMetrics = DpHelper.getDisplayMetrics(context);
			// square cells, four per row
			int width = (displayMetrics.widthPixels - decreaseWidth) / 4;
			ViewGroup.LayoutParams params = new AbsListView.LayoutParams(width, width);
			convertView.setLayoutParams(params);
			if (!showUserName) {
				((TextView)convertView.findViewById(R.id.displayName)).setVisibility(View.INVISIBLE);
			}
		}

		final UserShortInformationDto user = getItem(position);

		if (showUserName) {
			final TextView displayName = (TextView) convertView.findViewById(R.id.displayName);
			displayName.setText(UserHelper.getUserName(context, user));
		}

		// Both branches set the image, so a recycled cell never keeps the previous user's photo.
		final ImageView photo = (ImageView) convertView.findViewById(R.id.userPhoto);
		if (user.getAvatarUrl() != null) {
			imageLoader.displayImage(ImageHelper.getScreenAdaptedImageUrl(context, user.getAvatarUrl()), photo, defaultOptions);
		} else {
			photo.setImageResource(R.drawable.default_photo);
		}

		// tell the listener that the last item is being shown
		if (position == getCount() - 1 && lastItemHandler != null) {
			// dispatchMessage runs the handler's handleMessage synchronously on this thread
			// instead of queuing it. It fires again every time the last row is rebound.
			lastItemHandler.dispatchMessage(Message.obtain());
		}
		
		return convertView;
	}

}
