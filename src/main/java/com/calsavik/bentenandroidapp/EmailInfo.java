/*
 * Maps one row of the email_info SQLite table to a plain object and back. Callers fill the fields
 * with the setters, then call save to insert a row, update to rewrite the names of the row with
 * the same email id, or delete to remove it. Each of these first checks the database handle and
 * the required fields, and throws Exception on any failure. The static load reads every row into a
 * fresh list. The instance methods never write the timestamp: the column default fills it on
 * insert, and only load sets the field.
 */
package com.calsavik.bentenandroidapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class EmailInfo {
    // table details for EMAIL_INFO table
    public static final String TABLE_NAME = "email_info";
    public static final String EMAIL_ID = "email_id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL_TIMESTAMP = "email_timestamp";
    /**
     * The email id is the primary key, so a second save with the same id makes insert return -1
     * and save throws. The timestamp column defaults to SQLite's CURRENT_TIMESTAMP text, in
     * yyyy-mm-dd hh:mm:ss form, which load parses with Timestamp.valueOf.
     */
    public static final String CREATE_EMAIL_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    EMAIL_ID + " text primary key, " +
                    FIRST_NAME + " text, " +
                    LAST_NAME + " text, " +
                    EMAIL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP);";
    public static final String DROP_EMAIL_INFO_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Members
    private String _emailId = null;
    private String _firstName = null;
    private String _lastName = null;
    private Timestamp _timestamp = null;

    public void setEmailId(String emailId) {
        _emailId = emailId;
    }

    public String getEmailId() {
        return _emailId;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setTimestamp(Timestamp timestamp) {
        _timestamp = timestamp;
    }

    public Timestamp getTimeStamp() {
        return _timestamp;
    }

    /**
     * Validation runs in this order: handle, email id, first name, last name. The first empty
     * value decides the message, and BentenUtil.isEmpty decides what counts as empty.
     */
    public boolean save(SQLiteDatabase db) throws Exception {
        if (db == null) {
            throw new Exception("EmailInfo::save - Invalid db connection!");
        }

        if (BentenUtil.isEmpty(_emailId)) {
            throw new Exception("save - emailId not specified!");
        }

        if (BentenUtil.isEmpty(_firstName)) {
            throw new Exception("save - First Name not specified!");
        }

        if (BentenUtil.isEmpty(_lastName)) {
            throw new Exception("save - Last Name not specified!");
        }

        ContentValues cv = new ContentValues();
        cv.put(EMAIL_ID, _emailId);
        cv.put(FIRST_NAME, _firstName);
        cv.put(LAST_NAME, _lastName);
        long retVal = db.insert(TABLE_NAME, null, cv);
        if (retVal == -1) {
            throw new Exception("EmailInfo::save - Insert failed for " +
                    _emailId + ", " + _firstName + ", " + _lastName);
        }
        return true;
    }

    public boolean update(SQLiteDatabase db) throws Exception {
        if (db == null) {
            throw new Exception("EmailInfo::update - Invalid db connection!");
        }

        if (BentenUtil.isEmpty(_emailId)) {
            throw new Exception("update - emailId not specified!");
        }

        if (BentenUtil.isEmpty(_firstName)) {
            throw new Exception("update - First Name not specified!");
        }

        if (BentenUtil.isEmpty(_lastName)) {
            throw new Exception("update - Last Name not specified!");
        }

        ContentValues cv = new ContentValues();
        cv.put(FIRST_NAME, _firstName);
        cv.put(LAST_NAME, _lastName);
        // The email id is only the WHERE key and is never changed here. A return below 1 means no
        // row had that id, and it is reported as a failure.
        long retVal = db.update(TABLE_NAME, cv, EMAIL_ID + " = ? ",
                new String[] { _emailId });
        if (retVal < 1) {
            throw new Exception("EmailInfo::update - Update failed for " +
                    _emailId + ", " + _firstName + ", " + _lastName);
        }
        return true;
    }

    public boolean delete(SQLiteDatabase db) throws Exception {
        if (db == null) {
            throw new Exception("EmailInfo::delete - Invalid db connection!");
        }

        if (BentenUtil.isEmpty(_emailId)) {
            throw new Exception("delete - emailId not specified!");
        }

        // SQLiteDatabase.delete returns the number of removed rows, so an id with no matching row
        // passes the -1 check and still returns true.
        long retVal = db.delete(TABLE_NAME, EMAIL_ID + " = ? ", new String[] { _emailId });
        if (retVal == -1) {
            throw new Exception("EmailInfo::delete - Delete failed for " + _emailId);
        }
        return true;
    }

    public static List<EmailInfo> load(SQLiteDatabase db) throws Exception {
        List<EmailInfo> emails = null;

        if (db == null) {
            throw new Exception("load - Invalid db connection!");
        }

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        String s = "SELECT * FROM " + TABLE_NAME;
        Cursor res =  db.rawQuery(s, null);
        // An empty table yields an empty list. On no rows, moveToFirst leaves the cursor after the
        // last row, so the loop body never runs.
        if (res != null) {
            emails = new ArrayList<EmailInfo>();
            res.moveToFirst();

            while (res.isAfterLast() == false) {
                EmailInfo eInfo = new EmailInfo();
                eInfo.setEmailId(res.getString(res.getColumnIndex(EMAIL_ID)));
                eInfo.setFirstName(res.getString(res.getColumnIndex(FIRST_NAME)));
                eInfo.setLastName(res.getString(res.getColumnIndex(LAST_NAME)));
                Timestamp ts = Timestamp.valueOf(res.getString(res.getColumnIndex(EMAIL_TIMESTAMP)));
                eInfo.setTimestamp(ts);
                emails.add(eInfo);
                res.moveToNext();
            }
            res.close();
        }

        return emails;
    }
}
