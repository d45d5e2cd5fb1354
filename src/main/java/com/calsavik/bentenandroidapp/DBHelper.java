/*
 * SQLiteOpenHelper for benten.db at schema version 1. On first open, onCreate creates four tables:
 * email_info, device_info, user_info and notifications. When the version passed to super is
 * raised, onUpgrade drops all four tables and calls onCreate, so any stored data is lost. A caller
 * opens the database through getReadableDatabase or getWritableDatabase and closes the helper
 * afterwards.
 */
package com.calsavik.bentenandroidapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "benten.db";

    public DBHelper(Context context) {
        // The null factory selects the default cursor. The version number 1 is what onUpgrade is
        // compared against.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
        db.execSQL("CREATE TABLE email_info (email_id text primary key, first_name text, last_name text, email_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
        // The device_info DDL comes from DeviceInfo, so the column names match the ones DeviceInfo
        // reads and writes.
        db.execSQL(DeviceInfo.CREATE_DEVICE_INFO_TABLE);
        db.execSQL("CREATE TABLE user_info (user_name text, first_name text, last_name text, phone_number text);");
        db.execSQL("CREATE TABLE notifications (notification_id text, notification_text text, notification_type text, notification_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop all tables and create them again
        db.execSQL("DROP TABLE IF EXISTS email_info");
        db.execSQL(DeviceInfo.DROP_DEVICE_INFO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS user_info");
        db.execSQL("DROP TABLE IF EXISTS notifications");

        // Recreating the tables after the drops leaves the schema the same as on a fresh install.
        onCreate(db);
    }

    /**
     * This is a testing method.
     */
    public static void main(String argv[]) {
        DBHelper dbHelper = new DBHelper(null);
        for(int i=0; i<argv.length; i++) {
            System.out.println("args[" + i + "] - " + argv[i]);
        }
    }
}
