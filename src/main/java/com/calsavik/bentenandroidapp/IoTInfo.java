/*
 * Has the same save, update and load shape as the other table classes, but save and update do
 * nothing and load always returns a new empty list.
 */
package com.calsavik.bentenandroidapp;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class IoTInfo {
    public void save(SQLiteDatabase db) throws Exception {

    }

    public void update(SQLiteDatabase db) throws Exception {

    }

    public static List<IoTInfo> load(SQLiteDatabase db) throws Exception {
        List<IoTInfo> iots = new ArrayList<IoTInfo>();
        return iots;
    }
}
