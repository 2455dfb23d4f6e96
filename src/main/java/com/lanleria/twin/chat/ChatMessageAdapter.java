/*
 * Binds a list of ChatMessage objects to rows of the chat_dialog_item layout, one row per message.
 * getView puts the other party's messages in the left half of the row and the user's own messages
 * in the right half, and hides the unused half. It fills in text or a picture, a short time, an
 * avatar loaded through the shared ImageLoader, and a date header when the day changes from the
 * row above. Rows are recycled, so each branch sets visibility on both alternatives rather than
 * relying on the inflated defaults. isEnabled makes only image and audio rows clickable.
 */
package com.lanleria.twin.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.DateHelper;
import com.lanleria.twin.api.MessageHelper;
import com.lanleria.twin.helpers.FontHelper;
import com.lanleria.twin.helpers.ImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter
{
    Context context;
    /**
     * Held by reference, not copied. getCount and getItem read it live, so changes made to this
     * list are seen the next time rows are bound.
     */
    List<ChatMessage> messages;
    private ImageLoader imageLoader;
    private String yourAvatarUrl;
    private String opponentAvatarUrl;
    private DisplayImageOptions defaultOptions;
    /**
     * Uses the default-style date for the header row and the short-style time for each bubble,
     * both in the device's default locale.
     */
    DateFormat dateFormat;
    private DateFormat timeFormat;
    private Typeface typeface;

    public ChatMessageAdapter(Context context, List<ChatMessage> messages, ImageLoader imageLoader,
                              DisplayImageOptions defaultOptions, String yourAvatarUrl, String opponentAvatarUrl)
    {
        this.context = context;
        this.messages = messages;
        this.imageLoader = imageLoader;
        this.yourAvatarUrl = yourAvatarUrl;
        this.opponentAvatarUrl = opponentAvatarUrl;
        this.defaultOptions = defaultOptions;
        dateFormat = SimpleDateFormat.getDateInstance();
        timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        // Created once here and shared by the two message views of every row.
        typeface = FontHelper.createEmojiTypeface(context);
    }

    /**
     * Affects only rows bound after this call. Rows already on screen keep the previous avatar
     * until they are bound again.
     */
    public void setOpponentAvatarUrl(String url)
    {
        opponentAvatarUrl = url;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the list ask isEnabled for each position instead of treating every
        // row as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        ChatMessage chatMessage = getItem(position);
        // Only image and audio messages are clickable. Plain text rows and rows with a null
        // message are disabled.
        return chatMessage.message != null && (MessageHelper.isImageMessage(chatMessage.message) || MessageHelper.isAudioMessage(chatMessage.message));
    }


    @Override
    public int getCount()
    {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position)
    {
        return messages.get(position);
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
            view = inflater.inflate(R.layout.chat_dialog_item, null);

            TextView messageLeft = (TextView) view.findViewById(R.id.messageLeft);
            TextView messageRight = (TextView) view.findViewById(R.id.messageRight);

            // Only freshly inflated rows need the typeface, because a recycled convertView already
            // carries it on both text views.
            messageLeft.setTypeface(typeface);
            messageRight.setTypeface(typeface);
        } else
        {
            view = convertView;
        }

        ChatMessage chatMessage = getItem(position);

        ChatMessage prevChatMessage = null;
        // prevChatMessage stays null for position 0, and the header check below treats that as a
        // new day.
        if (position != 0)
        {
            prevChatMessage = getItem(position - 1);
        }

        View leftLayout = view.findViewById(R.id.chatItemLeftLayout);
        View rightLayout = view.findViewById(R.id.chatItemRightLayout);

        ImageView leftAvatar = (ImageView) view.findViewById(R.id.userAvatarLeft);
        ImageView rightAvatar = (ImageView) view.findViewById(R.id.userAvatarRight);

        ImageView imageLeft = (ImageView) view.findViewById(R.id.imageLeft);
        ImageView imageRight = (ImageView) view.findViewById(R.id.imageRight);

        TextView messageLeft = (TextView) view.findViewById(R.id.messageLeft);
        TextView messageRight = (TextView) view.findViewById(R.id.messageRight);
        TextView dateText = (TextView) view.findViewById(R.id.dateText);
        TextView timeLeftText = (TextView) view.findViewById(R.id.timeLeft);
        TextView timeRightText = (TextView) view.findViewById(R.id.timeRight);


        // A date header is shown above the first row and whenever the day differs from the
        // previous row.
        if (prevChatMessage == null || isNextDate(chatMessage, prevChatMessage))
        {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(dateFormat.format(chatMessage.getDate()));
        } else
        {
            dateText.setVisibility(View.GONE);
        }

        TextView message;
        ImageView image;
        TextView time;
        ImageView photo;
        String url;
        // The branches only choose which set of views to use and which avatar URL goes with them.
        // The shared code below then fills whichever set was chosen.
        if (!chatMessage.isYourMessage)
        {
            leftLayout.setVisibility(View.VISIBLE);
            timeLeftText.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);
            timeRightText.setVisibility(View.GONE);

            message = messageLeft;
            image = imageLeft;
            time = timeLeftText;
            photo = leftAvatar;
            url = opponentAvatarUrl;
        } else
        {
            leftLayout.setVisibility(View.GONE);
            timeLeftText.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            timeRightText.setVisibility(View.VISIBLE);

            message = messageRight;
            image = imageRight;
            time = timeRightText;
            photo = rightAvatar;
            url = yourAvatarUrl;
        }

        boolean audioMessage = MessageHelper.isAudioMessage(chatMessage.message);
        // Both type checks come from MessageHelper and run on the raw message string. For either
        // type, the text bubble is hidden and the ImageView is shown in its place.
        if (MessageHelper.isImageMessage(chatMessage.message) || audioMessage)
        {
            message.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // A load this recycled row started earlier must not overwrite the drawable set here.
            imageLoader.cancelDisplayTask(image);
            if(audioMessage)
            {
                image.setImageResource(R.drawable.audio_message);
            }
            else
            {
                // A message with a positive timeout shows the fixed image_with_timeout drawable,
                // and its picture is not downloaded here.
                if(MessageHelper.getTimeoutFromMessage(chatMessage.message) > 0)
                {
                    image.setImageResource(R.drawable.image_with_timeout);
                }
                else
                {
                    String imageUrl = MessageHelper.getImageUrlFromMessage(chatMessage.message);
                    // This branch is the only one that starts an asynchronous picture load.
                    // ImageHelper.getLargeImageUrl rewrites the URL first.
                    imageLoader.displayImage(ImageHelper.getLargeImageUrl(context, imageUrl), image, defaultOptions);
                }
            }
        } else
        {
            message.setVisibility(View.VISIBLE);
            // Hiding the image matters because a recycled row may last have shown a picture.
            image.setVisibility(View.GONE);
            message.setText(chatMessage.message);
        }


        // Each bubble shows only the short time, while the full date appears only in the header
        // row.
        time.setText(timeFormat.format(chatMessage.getDate()));

        // Without an avatar URL the row shows default_photo, which also replaces any avatar a
        // recycled row displayed before.
        if (photo != null && url != null)
        {
            imageLoader.displayImage(url, photo, defaultOptions);
        } else
        {
            photo.setImageResource(R.drawable.default_photo);
        }

        return view;
    }

    /**
     * True when the two messages fall on different days.
     */
    private boolean isNextDate(ChatMessage chatMessage, ChatMessage prevChatMessage)
    {

        // Both dates go through DateHelper.getStartDate and the results are compared with equals.
        // If the messages at positions 4 and 5 yield equal values, row 5 hides its header. Any
        // difference shows the header with row 5's date.
        return prevChatMessage == null || !DateHelper.getStartDate(chatMessage.getDate()).equals(DateHelper.getStartDate(prevChatMessage.getDate()));
    }
}
