package com.lanleria.twin.chat;

import java.util.Date;

/**
 * One chat line as shown in the dialog list. The constructor without a date stamps the message
 * with the current time when it is created, not when it was sent.
 */
public class ChatMessage
{
    String displayName;
    String message;
    boolean isYourMessage;
    Date date;

    public ChatMessage(String displayName, String message, boolean isYourMessage)
    {
        this(displayName, message, isYourMessage, new Date(System.currentTimeMillis()));
    }

    public ChatMessage(String displayName, String message, boolean isYourMessage, Date dt)
    {
        this.displayName = displayName;
        this.message = message;
        this.isYourMessage = isYourMessage;
        date = dt;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isYourMessage()
    {
        return isYourMessage;
    }

    public Date getDate()
    {
        return date;
    }
}
