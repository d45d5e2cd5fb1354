/*
 * Credit card entries attached to a DeviceInfo.
 */
package com.calsavik.bentenandroidapp;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CreditCardInfo {

    public void save(SQLiteDatabase db) throws Exception
    {
    }
    public void update(SQLiteDatabase db) throws Exception
    {
    }

    /**
     * Returns a new, empty, mutable list on every call. DeviceInfo.load stores that list as its
     * credit card list.
     */
    public static List<CreditCardInfo> load(SQLiteDatabase db) throws Exception {
        List<CreditCardInfo> creditCards = new ArrayList<CreditCardInfo>();
        return creditCards;
    }
}
