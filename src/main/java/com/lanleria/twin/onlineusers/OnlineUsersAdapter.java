/*
 * Supplies list rows for online users from a caller-owned list of OnlineUserDto. Each row shows
 * the user's display name and weight on alternating white and light-grey backgrounds.
 */
package com.lanleria.twin.onlineusers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.dto.OnlineUserDto;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class OnlineUsersAdapter extends BaseAdapter {

	Context context;
	List<OnlineUserDto> users;
	DateFormat dateFormat;

	public OnlineUsersAdapter(Context context, List<OnlineUserDto> users) {
		this.context = context;
		this.users = users;
		dateFormat = SimpleDateFormat.getTimeInstance();

	}

	public int getCount() {
		// A null list yields zero rows, so the list shows empty instead of failing.
		return users != null ? users.size() : 0;
	}

	public OnlineUserDto getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the root's layout_* attributes from the XML are not applied.
			v = vi.inflate(R.layout.online_users_dialog_item, null);
		}
		OnlineUserDto user = getItem(position);

		View layout = v.findViewById(R.id.chatItemLayout);
		// The background is set on every bind because a recycled row keeps the colour of its
		// previous position. Even positions are white; odd positions are rgb(240,240,240).
		if (position % 2 == 0) {
			layout.setBackgroundColor(Color.WHITE);
		} else {
			layout.setBackgroundColor(Color.rgb(240, 240, 240));
		}

		TextView text1 = (TextView) v.findViewById(R.id.displayName);
		text1.setText(user.getDisplayName());

		TextView text2 = (TextView) v.findViewById(R.id.weightText);
		// Concatenating with "" passes setText a string, so the weight is never taken as a string
		// resource id.
		text2.setText("" + user.getWeight());

		return v;
	}
}
