/*
 * Binds a list of FacebookUser entries to graph_user_dialog_item rows, each showing a name, a
 * small profile picture and a connected or not connected status. A ViewHolder stored in each row's
 * tag caches the four child views, so recycled rows skip the findViewById lookups. Connected users
 * are drawn in black at full opacity and other users in gray at half opacity. A separator label
 * appears on the row where a run of connected users gives way to an unconnected one.
 */
package com.lanleria.twin.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.sociallib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class FacebookUserAdapter extends BaseAdapter
{
    Context context;
    List<FacebookUser> users;
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    DateFormat dateFormat;
    /**
     * Both status labels are read from resources once here instead of on every bind.
     */
    private CharSequence connectedStatus;
    private CharSequence notConnectedStatus;

    public FacebookUserAdapter(Context context, List<FacebookUser> users, ImageLoader imageLoader,
                               DisplayImageOptions defaultOptions)
    {
        this.context = context;
        this.users = users;
        this.imageLoader = imageLoader;
        this.defaultOptions = defaultOptions;
        dateFormat = SimpleDateFormat.getDateTimeInstance();
        connectedStatus = context.getResources().getString(R.string.connectedStatus);
        notConnectedStatus = context.getResources().getString(R.string.notConnectedStatus);
    }

    @Override
    public int getCount()
    {
        return users.size();
    }

    @Override
    public FacebookUser getItem(int position)
    {
        return users.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ViewHolder viewHolder;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.graph_user_dialog_item, null);

            // A holder is created only for a fresh row and attached with setTag. The else branch
            // depends on each convertView having come from this method, so that getTag returns a
            // ViewHolder.
            viewHolder = new ViewHolder();
            viewHolder.connectedStatus = (TextView) view.findViewById(R.id.connectedStatus);
            viewHolder.userName = (TextView) view.findViewById(R.id.userName);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.userAvatar);
            viewHolder.notConnected = (TextView) view.findViewById(R.id.notConnectedTextView);
            view.setTag(viewHolder);
        } else
        {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        FacebookUser graphUser = getItem(position);
        FacebookUser prevUser = position == 0 ? null : getItem(position - 1);
        // The notConnected label marks a boundary: it shows only on an unconnected user whose
        // predecessor is connected. For connected, connected, not connected, not connected, it
        // appears at index 2 alone, and position 0 never shows it.
        if (prevUser != null && prevUser.connected && !graphUser.connected)
        {
            viewHolder.notConnected.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.notConnected.setVisibility(View.GONE);
        }

        viewHolder.userName.setText(graphUser.getName());

        // The picture address is built from the user id with the small size requested. It is
        // loaded for every row, whatever the user's status.
        String url = "http://graph.facebook.com/" + graphUser.getId() + "/picture?type=small";

        imageLoader.displayImage(url, viewHolder.imageView, defaultOptions);

        if (graphUser.isConnected())
        {
            viewHolder.userName.setTextColor(Color.BLACK);
            viewHolder.connectedStatus.setTextColor(Color.BLACK);
            viewHolder.connectedStatus.setText(connectedStatus);
            // setAlpha(255) is fully opaque, and the unconnected branch uses 128, about half. Both
            // branches set each color, label and alpha, so a recycled row never keeps the other
            // state's look.
            viewHolder.imageView.setAlpha(255);
        } else
        {
            viewHolder.userName.setTextColor(Color.GRAY);
            viewHolder.connectedStatus.setTextColor(Color.GRAY);
            viewHolder.connectedStatus.setText(notConnectedStatus);
            viewHolder.imageView.setAlpha(128);
        }


        return view;
    }

    /**
     * Static, so it holds no reference to the adapter. There is one per inflated row, kept in that
     * row's tag.
     */
    private static class ViewHolder
    {
        TextView connectedStatus;
        TextView userName;
        TextView notConnected;
        ImageView imageView;
    }
}
