/*
 * Defines the SQLite schema of the app's database file: a chat table of messages, a user table of
 * known users with a favorite flag, and a wifi_point table of user sightings with timestamps.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is lower
 * than DATABASE_VERSION.
 */
package com.lanleria.twin.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TwinDatabaseHelper extends SQLiteOpenHelper {
    private final String TAG = TwinDatabaseHelper.class.getName();

    private static final String DATABASE_NAME = "twin.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade
     * only acts when the new version is 6.
     */
    private static final int DATABASE_VERSION = 6;
    public static final String CHAT_TABLE_NAME = "chat";
    public static final String USER_TABLE_NAME = "user";
    public static final String WIFI_POINT_TABLE_NAME = "wifi_point";

    private final String sql = "";

    Context context;

    public TwinDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Trying to create database table if it isn't existed [  ].");
        // An SQLException from any statement is logged, not rethrown, and the statements after it
        // do not run.
        try {
            db.execSQL("create table " + CHAT_TABLE_NAME
                       + " (_id integer primary key autoincrement, "
                       + "userId integer not null, "
                       + "isYourMessage integer not null, "
                       + "displayName text , "
                       + "msg text , "
                       + "unread int , "
                       + "created_date integer not null)");
            
            db.execSQL("create table " + USER_TABLE_NAME + 
                       " (_id integer primary key autoincrement, "
                       + "userId integer not null, "
                       + "displayName text , "
                       + "avatarUrl text, "
                       + " isFavorite integer) ");
            
            createWiFiTable(db);
        } catch (SQLException se) {
            Log.e(TAG, "Cound not create the database table according to the SQL statement [  ].", se);
        }
    }

    /**
     * Shared by onCreate and onUpgrade; time holds epoch milliseconds as written by WiFiPointDAO.
     */
    private void createWiFiTable(SQLiteDatabase db) {
        db.execSQL("create table " + WIFI_POINT_TABLE_NAME
                   + " (_id integer primary key autoincrement, "
                   + "userId integer not null, "
                   + "time long ) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Only the wifi_point table is created here and nothing is dropped; for example going from
        // 5 to 6 adds that table and leaves chat and user rows in place.
        if (newVersion == 6) {
            try {
                createWiFiTable(db);
            } catch (SQLException se) {
                Log.e(TAG, "Cound not drop the database tables.", se);
            }
        }
    }
}
