/*
 * Binds a list of ChatUserDto conversation summaries to chat_user_dialog_item rows. Each row shows
 * the other user's avatar, name, a preview of the last message, its date and time, and an unread
 * badge. The list is held by reference and read on every call. getView sets every visible field
 * each time, so a recycled row never keeps another user's values.
 */
package com.lanleria.twin.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.MessageHelper;
import com.lanleria.twin.api.dto.ChatUserDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChatUserAdapter extends BaseAdapter
{
    Context context;
    List<ChatUserDto> users;
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    DateFormat dateFormat;

    public ChatUserAdapter(Context context, List<ChatUserDto> users, ImageLoader imageLoader,
                           DisplayImageOptions defaultOptions)
    {
        this.context = context;
        this.users = users;
        this.imageLoader = imageLoader;
        this.defaultOptions = defaultOptions;
        // Formats the last message's date and time together, using the default locale's default
        // style.
        dateFormat = SimpleDateFormat.getDateTimeInstance();
    }

    @Override
    public int getCount()
    {
        return users.size();
    }

    @Override
    public ChatUserDto getItem(int position)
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

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.chat_user_dialog_item, null);
        } else
        {
            view = convertView;
        }

        ChatUserDto chatUser = getItem(position);

        ImageView leftAvatar = (ImageView) view.findViewById(R.id.userAvatarLeft);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView userName = (TextView) view.findViewById(R.id.userName);
        TextView messageDate = (TextView) view.findViewById(R.id.messageDate);

        String url = chatUser.getUserDto().getAvatarUrl();
        String msg = chatUser.getLastMessage();

        // Image and audio messages are not shown as raw text. The preview swaps in the
        // imageMessage or audioMessage string resource, and any other message is shown unchanged.
        if(MessageHelper.isImageMessage(msg))
        {
            msg = context.getResources().getString(R.string.imageMessage);
        }
        else if(MessageHelper.isAudioMessage(msg))
        {
            msg = context.getResources().getString(R.string.audioMessage);
        }

        message.setText(msg);
        userName.setText(chatUser.getUserDto().getUserName());
        // getMessageDate is passed straight to the formatter, so each summary needs a date to
        // render.
        messageDate.setText(dateFormat.format(chatUser.getMessageDate()));

        // A missing avatar URL falls back to default_photo, which also overwrites the picture a
        // recycled row showed.
        if (leftAvatar != null && url != null)
        {
            imageLoader.displayImage(url, leftAvatar, defaultOptions);
        } else
        {
            leftAvatar.setImageResource(R.drawable.default_photo);
        }

        TextView unreadCount = (TextView) view.findViewById(R.id.unreadCount);
        // A count of zero or less hides the badge. INVISIBLE rather than GONE keeps its space, so
        // the row layout does not shift. For example, a count of 3 shows "3", while 0 leaves an
        // empty slot.
        if (chatUser.getUnreadCount() > 0)
        {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText(chatUser.getUnreadCount() + "");
        }
        else
        {
            unreadCount.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
