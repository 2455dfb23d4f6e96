/*
 * Stores chat messages in the chat table and reads them back as per-user conversations and as a
 * list of conversation partners with unread counts. Public overloads get a handle from the shared
 * helper and pass it to a worker that takes the SQLiteDatabase explicitly. Those workers close the
 * handle when done, always for insert and delete and when closeDb is true for queries, so a passed
 * handle cannot be reused afterwards unless closeDb is false. Loading a conversation also marks
 * every message of that user as read, so getUnreadMessageByUser returns 0 for that user until new
 * unread rows are added.
 */
package com.lanleria.twin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanleria.twin.api.MessageHelper;
import com.lanleria.twin.api.dto.ChatUserDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.chat.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageDAO {

    private static String TAG = MessageDAO.class.getName();

    /**
     * Each overload that takes no database argument gets its handle here and has it closed before
     * returning.
     */
    private final TwinDatabaseHelper mOpenHelper;

    public MessageDAO(Context context) {
        mOpenHelper = new TwinDatabaseHelper(context);
    }
    
    /**
     * Lets several DAOs share one helper instance; the context argument is not used here.
     */
    public MessageDAO(Context context, TwinDatabaseHelper helper) {
        mOpenHelper = helper;
    }

    /**
     * Deletes every row whose msg text equals this message's text, across all users, so identical
     * texts in other conversations are removed as well.
     */
    public void deleteMessage(ChatMessage message) {
        SQLiteDatabase db = null;
        try {
            db = mOpenHelper.getWritableDatabase();
            db.delete(TwinDatabaseHelper.CHAT_TABLE_NAME, 
                    "msg = ?", new String[] { message.getMessage() });
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    public void addMessage(long userId, ChatMessage message, boolean unread) {
        addMessage(mOpenHelper.getWritableDatabase(), message.getDate(),
                userId, message.getDisplayName(), message.isYourMessage(),
                message.getMessage(), unread);
    }
    
    /**
     * Same as the overload above with unread fixed to false, so the message is stored as already
     * read.
     */
    public void addMessage(long userId, ChatMessage message) {
        addMessage(mOpenHelper.getWritableDatabase(), message.getDate(),
                userId, message.getDisplayName(), message.isYourMessage(),
                message.getMessage(), false);
    }

    public void addMessage(Date dt, long userId, String displayName, boolean isYourMessage, String message, boolean unread) {
        addMessage(mOpenHelper.getWritableDatabase(), dt, userId, displayName, isYourMessage, message, unread);
    }

    /**
     * Inserts one row and closes db in every case, including when the message is skipped, so the
     * handle passed in is unusable after this call.
     */
    public void addMessage(SQLiteDatabase db, Date dt, long userId, String displayName, boolean isYourMessage, String message, boolean unread) {
        try {
            // Texts recognised by MessageHelper.isSystemMessage are never stored; returning here
            // still runs the finally block and closes db.
            if (MessageHelper.isSystemMessage(message)) {
                return;
            }
            ContentValues initialValues = new ContentValues();
    
            initialValues.put("userId", userId);
            initialValues.put("displayName", displayName);
            // Booleans are stored as 0/1 integers; createChatMessage reads isYourMessage back as
            // true for any nonzero value.
            initialValues.put("isYourMessage", isYourMessage ? 1 : 0);
            initialValues.put("msg", message);
            initialValues.put("unread", unread == true ? 1 : 0);
            // Stored with the time of insertion, not the message date
            initialValues.put("created_date", System.currentTimeMillis());
    
            db.insert(TwinDatabaseHelper.CHAT_TABLE_NAME, null, initialValues);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Uses a writable handle because loading also clears the unread flags.
     */
    public List<ChatMessage> loadChatMessages(long userId) {
        return loadChatMessages(userId, mOpenHelper.getWritableDatabase(), true);
    }

    /**
     * Returns up to the 20 most recent messages of userId in chronological order, or null when the
     * user has none. Recency is by created_date, the insertion time, so with 25 stored rows the 20
     * last inserted come back, oldest first.
     */
    public List<ChatMessage> loadChatMessages(long userId, SQLiteDatabase db, boolean closeDb) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        Cursor c = null;
        try {
            // The column order from getFieldsName fixes the positional indexes read by
            // createChatMessage.
            c = db.rawQuery(
                            "select " + getFieldsName() + " from " + TwinDatabaseHelper.CHAT_TABLE_NAME + " where userId = " + userId
                                    + " order by created_date desc " + "limit 20", null);
    
            // An empty result returns null rather than an empty list; the finally block still runs
            // and closes the cursor again, and the database again when closeDb is set.
            if (c.getCount() == 0) {
                Log.e(TAG, "Cant load chat messages:user=" + userId);
    
                c.close();
                if (closeDb) {
                    db.close();
                }
    
                return null;
            }
    
            c.moveToFirst();
            while (!c.isAfterLast()) {
                ChatMessage message = createChatMessage(c);
                messages.add(message);
                c.moveToNext();
            }
    
            // Clears the flag on all of the user's rows, not only the 20 loaded, while the handle
            // is still open.
            setUnread(db, userId);
        } finally {
            if (c != null) {
                c.close();
            }
            if (closeDb) {
                db.close();
            }
        }

        // Query returns newest first; present them oldest first
        Collections.reverse(messages);

        return messages;
    }
    
    /**
     * Updates every row of that user; userId is a long, concatenated into the where clause.
     */
    private void setUnread(SQLiteDatabase db, long userId) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        db.update(TwinDatabaseHelper.CHAT_TABLE_NAME, values, "userId=" + userId, null);
    }    

    /**
     * Counts rows with unread = 1 for that user; 0 when there are none.
     */
    public int getUnreadMessageByUser(long userId) {
        return getUnreadMessageByUser(mOpenHelper.getReadableDatabase(), userId, true);
    }
    
    private int getUnreadMessageByUser(SQLiteDatabase db, long userId, boolean closeDb) {
        Cursor c = null;
        int count = 0;
        try {
            // count(created_date) counts every matching row because created_date is declared not
            // null.
            String unreadMessages = "select count(created_date)" + " from " + TwinDatabaseHelper.CHAT_TABLE_NAME + " where unread = 1 and userId="
                    + userId;

            c = db.rawQuery(unreadMessages, null);
            // A count query yields one row; the guard keeps the default 0 if the cursor were
            // empty.
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (closeDb) {
                db.close();
            }
        }
        return count;
    }

    public List<ChatUserDto> loadChatUsers() {
        return loadChatUsers(mOpenHelper.getReadableDatabase(), true);
    }
    
    /**
     * Builds one ChatUserDto per conversation partner. The first pass takes, for each user with
     * received messages (isYourMessage = 0), the newest received message; the second pass adds
     * users who appear only in own messages. Unread counts come from a correlated subquery run per
     * user.
     */
    public List<ChatUserDto> loadChatUsers(SQLiteDatabase db, boolean closeDb) {
        List<ChatUserDto> users = new ArrayList<ChatUserDto>();
        Cursor c = null;
        try {
            String unreadMessages = " (select count(ct.created_date)" 
                                                    + " from " + TwinDatabaseHelper.CHAT_TABLE_NAME + " ct" 
                                                    + " where ct.userId = cht.userId and ct.unread = 1) as unreadCount ";
            
            // Grouping with max(created_date) relies on SQLite taking the bare columns msg and
            // displayName from the row that holds the maximum, so lastMessage is the newest
            // received text.
            c = db.rawQuery(
                            "select max(cht.created_date) as created_date, cht.msg, cht.displayName, cht.userId, " 
                                    + unreadMessages
                                    + " from " + TwinDatabaseHelper.CHAT_TABLE_NAME + " cht " 
                                    + " where cht.isYourMessage = 0 group by cht.userId order by cht.created_date desc",
                            null);
    
            c.moveToFirst();
            // Records users from the first pass so the second pass can skip them.
            List<Long> userIds = new ArrayList<Long>();
            while (!c.isAfterLast()) {
    
                ChatUserDto chatUser = createChatUser(c);
    
                users.add(chatUser);
                userIds.add(chatUser.getUserDto().getId());
                c.moveToNext();
            }
    
            c.close();
    
            // Add users that only have own messages and are not listed yet
            c = db.rawQuery("select max(created_date) as created_date, msg, displayName, userId, " 
                            + unreadMessages
                            + " from " + TwinDatabaseHelper.CHAT_TABLE_NAME + " cht" 
                            + " where isYourMessage = 1 group by userId order by created_date desc", null);
    
            // A user already taken from received messages keeps that entry; for example user 7
            // with both received and sent rows appears once, showing the last received text.
            c.moveToFirst();
            while (!c.isAfterLast()) {
    
                ChatUserDto chatUser = createChatUser(c);
                if (!userIds.contains(chatUser.getUserDto().getId())) {
                    users.add(chatUser);
                }
                c.moveToNext();
            }
            // Returning inside try still runs finally, which closes the second cursor and, with
            // closeDb, the database.
            return users;
        } finally {
            if (c != null) {
               c.close();
            }
            if (closeDb) {
                db.close();
            }
        }
    }

    /**
     * Indexes follow getFieldsName: 0 displayName, 1 msg, 2 isYourMessage, 4 created_date; index 3
     * (unread) is not read.
     */
    private ChatMessage createChatMessage(Cursor c) {
        ChatMessage message = new ChatMessage(c.getString(0), c.getString(1), (c.getInt(2) != 0), new Date(c.getLong(4)));
        return message;
    }

    /**
     * Indexes follow the select list in loadChatUsers: 0 created_date, 1 msg, 2 displayName, 3
     * userId, 4 unreadCount.
     */
    private ChatUserDto createChatUser(Cursor c) {
        ChatUserDto user = new ChatUserDto();

        user.setMessageDate(new Date(c.getLong(0)));
        user.setLastMessage(c.getString(1));

        UserShortInformationDto userDto = new UserShortInformationDto();
        userDto.setUserName(c.getString(2));
        userDto.setId(c.getLong(3));

        user.setUnreadCount(c.getInt(4));
        
        user.setUserDto(userDto);
        return user;
    }

    /**
     * createChatMessage reads these columns by position, so reordering them needs both methods
     * changed together.
     */
    private String getFieldsName() {
        return " displayName, msg, isYourMessage, unread, created_date ";
    }
}
