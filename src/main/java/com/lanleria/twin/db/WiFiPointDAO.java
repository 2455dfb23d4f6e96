/*
 * Records when users are seen by saving or refreshing each user through UserDAO and appending a
 * timestamped row to wifi_point, and lists recently seen users as photo entries. Queries join
 * wifi_point to user on userId, so a point only shows up once a user row exists for it.
 * getLastHourUsers bounds the search to the past hour, while getLast100Users passes time 0. Each
 * call opens its own handle and closes it before returning.
 */
package com.lanleria.twin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanleria.twin.api.dto.PhotoDto;

import java.util.ArrayList;
import java.util.List;

public class WiFiPointDAO {

    /**
     * 1000*60*60 = 3,600,000 ms, which fits in int arithmetic before widening to long.
     */
    private static final long ONE_HOUR_IN_MILISEC = 1000*60*60;

    private static String TAG = WiFiPointDAO.class.getName();
    
    private final TwinDatabaseHelper mOpenHelper;
    
    
    /**
     * Holds its own helper, separate from mOpenHelper.
     */
    private UserDAO userDao;
    
    public WiFiPointDAO(Context context) {
        mOpenHelper = new TwinDatabaseHelper(context);
        userDao = new UserDAO(context);
    }

    /**
     * UserDAO opens and closes its own handle before the wifi_point insert opens another, so the
     * two writes are not in one transaction.
     */
    public void addUser(long userId, String displayName, String avatartUrl) {
        userDao.addUser(userId, displayName, avatartUrl);
        addUser(mOpenHelper.getWritableDatabase(), userId, System.currentTimeMillis());
    }

    private void addUser(SQLiteDatabase db, long userId, long time) {
        try {
            
            ContentValues initialValues = new ContentValues();

            initialValues.put("userId", userId);
            initialValues.put("time", time);

            db.insert(TwinDatabaseHelper.WIFI_POINT_TABLE_NAME, null, initialValues);
            

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    public List<PhotoDto> getLastHourUsers() {
        return getUsers(mOpenHelper.getReadableDatabase(), getLastHourTime());
    }

    /**
     * The join yields one row per point, so a user can repeat; the 100-row limit applies before
     * de-duplication, so fewer than 100 distinct users may come back.
     */
    private List<PhotoDto> getUsers(SQLiteDatabase db, long time) {
        List<PhotoDto> list = new ArrayList<PhotoDto>();
        Cursor c = null;
        try {
            c = db.rawQuery(
                            "select u.userId, u.avatarUrl from " + TwinDatabaseHelper.WIFI_POINT_TABLE_NAME
                                    + " wp, " 
                                    + " " + TwinDatabaseHelper.USER_TABLE_NAME + " u"
                                    + " where wp.userId = u.userId "
                                    + "and wp.time >= " + time
                                    + " order by wp.time desc LIMIT 100",

                            null);

            // Returns an empty list here, not null, unlike the lookups in UserDAO.
            if (c.getCount() == 0) {
                Log.e(TAG, "No wifi users found");
                return list;
            }

            c.moveToFirst();
            // A user may have several points; keep only the latest one
            List<Long> ids = new ArrayList<Long>();
            while (!c.isAfterLast()) {
                long id = c.getLong(0);
                // Rows arrive newest first, so the first row seen for an id is its latest point.
                if (!ids.contains(id)) {
                    PhotoDto dto = new PhotoDto();
                    dto.setUserId(id);
                    dto.setUrl(c.getString(1));
    
                    list.add(dto);
                    
                    ids.add(id);
                }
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

    private long getLastHourTime() {
        // For example at 10,000,000 ms this gives 6,400,000, and points with time greater than or
        // equal to that are included.
        long time = System.currentTimeMillis() - ONE_HOUR_IN_MILISEC;
        return time;
    }

    public List<PhotoDto> getLast100Users() {
        // Time 0 lets every non-negative timestamp pass, leaving only the 100-row limit.
        return getUsers(mOpenHelper.getReadableDatabase(), 0);
    }
}
