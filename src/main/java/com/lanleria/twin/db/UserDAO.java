/*
 * Reads and writes the user table: lookup by userId, insert-or-update of name and avatar, a
 * favorites list, and toggling the favorite flag. Public methods get a handle from the helper, and
 * the workers close it. addUser reuses its handle for a lookup through getUser with closeDb false
 * before writing, because closing it there would leave nothing to write with. Rows are matched on
 * the userId column, not on the _id key.
 */
package com.lanleria.twin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanleria.twin.api.dto.UserShortInformationDto;

import java.util.ArrayList;
import java.util.List;

public class UserDAO {

    private static String TAG = UserDAO.class.getName();

    private final TwinDatabaseHelper mOpenHelper;

    public UserDAO(Context context) {
        mOpenHelper = new TwinDatabaseHelper(context);
    }
    
    /**
     * Lets several DAOs share one helper instance; the context argument is not used here.
     */
    public UserDAO(Context context, TwinDatabaseHelper mOpenHelper) {
        this.mOpenHelper = mOpenHelper;
    }
    
    public UserShortInformationDto getUser(long userId) {
        return getUser(mOpenHelper.getReadableDatabase(), userId, true);
    }

    /**
     * Returns the name and avatar of the first matching row, or null when none matches; the break
     * makes the loop body run at most once.
     */
    private UserShortInformationDto getUser(SQLiteDatabase db, long userId, boolean closeDb) {
        UserShortInformationDto user = null;
        Cursor c = null;
        try {
            c = db.rawQuery("select displayName, avatarUrl from " + TwinDatabaseHelper.USER_TABLE_NAME
                                    + " where userId = " + userId,
                            null);

            // This early return still runs finally, closing the cursor and, with closeDb, the
            // handle.
            if (c.getCount() == 0) {
                Log.e(TAG, "Cant find user:user=" + userId);

                return null;
            }

            c.moveToFirst();
            while (!c.isAfterLast()) {
                user = new UserShortInformationDto();
                user.setId(userId);
                user.setUserName(c.getString(0));
                user.setAvatarUrl(c.getString(1));

                break;
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (closeDb && db != null) {
                db.close();
            }
        }
        return user;
    }

    public void addUser(long userId, String displayName, String avatartUrl) {
        addUser(mOpenHelper.getWritableDatabase(), userId, displayName, avatartUrl);
    }
    
    /**
     * Updates every row with this userId when one exists, otherwise inserts. isFavorite is left as
     * it was on update and is null on insert, so a new user is not listed by getFavorites.
     */
    public void addUser(SQLiteDatabase db, long userId, String displayName, String avatartUrl) {
       
        try {
            // closeDb false keeps db open for the update or insert below.
            UserShortInformationDto user = getUser(db, userId, false);

            ContentValues initialValues = new ContentValues();

            initialValues.put("userId", userId);
            initialValues.put("displayName", displayName);
            initialValues.put("avatarUrl", avatartUrl);

            if (user != null) {
                db.update(TwinDatabaseHelper.USER_TABLE_NAME, initialValues, "userId=" + userId, null);
            } else {
                db.insert(TwinDatabaseHelper.USER_TABLE_NAME, null, initialValues);
            }
        } finally {
            // Closes the passed db in every case, including for external callers of this overload.
            if (db != null) {
                db.close();
            }
        }
    }
    
    public List<UserShortInformationDto> getFavorites() {
        return getFavorites(mOpenHelper.getReadableDatabase());
    }

    /**
     * Returns favorites sorted by displayName, or null rather than an empty list when there are
     * none; finally closes the handle on both paths.
     */
    private List<UserShortInformationDto> getFavorites(SQLiteDatabase db) {
        List<UserShortInformationDto> list = new ArrayList<UserShortInformationDto>();
        Cursor c = null;
        try {
            c = db.rawQuery(
                            "select userId, displayName, avatarUrl from " + TwinDatabaseHelper.USER_TABLE_NAME
                                    + " where isFavorite = 1 order by displayName ",
                            null);

            if (c.getCount() == 0) {
                Log.e(TAG, "No favorites found");

                return null;
            }

            c.moveToFirst();
            while (!c.isAfterLast()) {
                UserShortInformationDto dto = new UserShortInformationDto();

                dto.setId(c.getLong(0));
                dto.setUserName(c.getString(1));
                dto.setAvatarUrl(c.getString(2));

                list.add(dto);
                c.moveToNext();
            }
            return list;
        }finally {
            if (c != null) {
               c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    public void addFavorite(long userId) {
        setFavorite(mOpenHelper.getWritableDatabase(), userId, true);
    }
    
    public void deleteFavorite(long userId) {
        setFavorite(mOpenHelper.getWritableDatabase(), userId, false);
    }
    
    /**
     * Sets isFavorite to 1 or 0 on every row with that userId; a userId without a row is left as
     * it is, since update matches nothing.
     */
    private void setFavorite(SQLiteDatabase db, long userId, boolean favorite) {
        try {
            ContentValues values = new ContentValues();
            values.put("isFavorite", favorite ? 1 : 0);
            db.update(TwinDatabaseHelper.USER_TABLE_NAME, values, "userId=" + userId, null);
        } finally {
            db.close();
        }

    }
    
}
