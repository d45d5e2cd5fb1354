/*
 * Holds one user's user name, first and last name, phone number and linked DeviceInfo, and maps
 * them to a user_info table in SQLite. save, update and delete each check the connection and the
 * fields they need, write the user row, then hand the same database to DeviceInfo, which writes
 * its own record afterwards. load reads the table back into the fields, then builds and loads a
 * new DeviceInfo. Callers open and close the database; this class closes only its own cursor.
 */
package com.calsavik.bentenandroidapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserInfo
{
    public static final String TABLE_NAME         = "user_info";
    public static final String USER_NAME          = "user_name";
    public static final String FIRST_NAME         = "first_name";
    public static final String LAST_NAME          = "last_name";
    public static final String PHONE_NUMBER       = "phone_number";
    /**
     * Four text columns with no key or uniqueness constraint, so several rows can share one user
     * name; update and delete match rows by user_name.
     */
    public static final String CREATE_USER_INFO_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            USER_NAME    + " text, " +
            FIRST_NAME   + " text, " +
            LAST_NAME    + " text, " +
            PHONE_NUMBER + " text);";
    /**
     * IF EXISTS makes the drop a no-op when the table was never created.
     */
    public static final String DROP_USER_INFO_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Every field starts null, and load replaces them only when the table has rows, so an empty
     * table leaves these nulls in place.
     */
    private String     _userName     = null;
    private String     _firstName    = null;
    private String     _lastName     = null;
    private String     _phoneNumber  = null;
    private DeviceInfo _deviceInfo   = null;

    public void setUserName(String userName)
    {
        _userName = userName;
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setFirstName(String firstName)
    {
        _firstName = firstName;
    }

    public String getFirstName()
    {
        return _firstName;
    }

    public void setLastName(String lastName)
    {
        _lastName = lastName;
    }

    public String getLastName()
    {
        return _lastName;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        _phoneNumber = phoneNumber;
    }

    public String getPhoneNumber()
    {
        return _phoneNumber;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo)
    {
        _deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo()
    {
        return _deviceInfo;
    }

    /**
     * Checks run in a fixed order (db, user name, first name, last name, phone, then device info),
     * and the first failure throws, so one message names one field. The user row is inserted
     * before DeviceInfo.save, so if that later call throws, the user row stays written. Example:
     * an empty first name throws "save - firstName is invalid!" and nothing is inserted.
     */
    public boolean save(SQLiteDatabase db) throws Exception
    {
        if (db == null)
        {
            throw new Exception("save - Invalid db connection!");
        }
        if (BentenUtil.isEmpty(_userName))
        {
            throw new Exception("save - username is invalid!");
        }
        if (BentenUtil.isEmpty(_firstName))
        {
            throw new Exception("save - firstName is invalid!");
        }
        if (BentenUtil.isEmpty(_lastName))
        {
            throw new Exception("save - lastname is invalid!");
        }
        if (BentenUtil.isEmpty(_phoneNumber))
        {
            throw new Exception("save - phonenumber is invalid!");
        }
        if (_deviceInfo == null)
        {
            throw new Exception("save - DeviceInfo is invalid!");
        }
        ContentValues cv = new ContentValues();
        cv.put(USER_NAME,    _userName);
        cv.put(FIRST_NAME,   _firstName);
        cv.put(LAST_NAME,    _lastName);
        cv.put(PHONE_NUMBER, _phoneNumber);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted; otherwise the
        // returned row id is ignored.
        if (db.insert(TABLE_NAME, null, cv) == -1)
        {
            throw new Exception("save - Insert failed for " + _userName + ", " + _firstName + ", " + _lastName + ", " + _phoneNumber);
        }
        _deviceInfo.save(db);
        return true;
    }

    public boolean update(SQLiteDatabase db) throws Exception
    {
        if (db == null)
        {
            throw new Exception("update - Invalid db connection!");
        }
        if (BentenUtil.isEmpty(_userName))
        {
            throw new Exception("save - username is invalid!");
        }
        if (BentenUtil.isEmpty(_firstName))
        {
            throw new Exception("save - firstName is invalid!");
        }
        if (BentenUtil.isEmpty(_lastName))
        {
            throw new Exception("save - lastname is invalid!");
        }
        if (BentenUtil.isEmpty(_phoneNumber))
        {
            throw new Exception("save - phonenumber is invalid!");
        }
        if (_deviceInfo == null)
        {
            throw new Exception("save - DeviceInfo is invalid!");
        }
        // user_name is left out because it is the match key in the where clause, so an update
        // cannot rename a user.
        ContentValues cv = new ContentValues();
        cv.put(FIRST_NAME,   _firstName);
        cv.put(LAST_NAME,    _lastName);
        cv.put(PHONE_NUMBER, _phoneNumber);

        // The ? placeholder binds _userName as an argument rather than splicing it into the SQL
        // text.
        if (db.update(TABLE_NAME, cv, USER_NAME + " = ? ", new String[] { _userName }) == -1)
        {
            throw new Exception("update - Update failed for " + _userName + ", " + _firstName + ", " + _lastName + ", " + _phoneNumber);
        }
        _deviceInfo.update(db);
        return true;
    }

    public boolean delete(SQLiteDatabase db) throws Exception
    {
        if (db == null)
        {
            throw new Exception("delete - Invalid db connection!");
        }
        if (BentenUtil.isEmpty(_userName))
        {
            throw new Exception("delete - username is invalid!");
        }
        // Device info is required even though only the user name selects the row, because its own
        // delete runs after the user row is removed.
        if (_deviceInfo == null)
        {
            throw new Exception("save - DeviceInfo is invalid!");
        }
        if (db.delete(TABLE_NAME, USER_NAME + " = ? ", new String[] { _userName }) == -1)
        {
            throw new Exception("delete - Delete failed for " + _userName);
        }
        _deviceInfo.delete(db);
        return true;
    }

    public boolean load(SQLiteDatabase db) throws Exception
    {
        if (db == null)
        {
            throw new Exception("load - Invalid db connection!");
        }
        // Reads every row. Each pass overwrites the fields, so with several rows the last one
        // returned wins.
        String s = "SELECT * FROM " + TABLE_NAME;
        Cursor res = db.rawQuery(s, null);
        if (res == null)
        {
            throw new Exception("load - Failed to get user information");
        }
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        res.moveToFirst();
        while (!res.isAfterLast())
        {
            _userName    = res.getString(res.getColumnIndex(USER_NAME));
            _firstName   = res.getString(res.getColumnIndex(FIRST_NAME));
            _lastName    = res.getString(res.getColumnIndex(LAST_NAME));
            _phoneNumber = res.getString(res.getColumnIndex(PHONE_NUMBER));
            res.moveToNext();
        }
        res.close();
        // A fresh DeviceInfo replaces any previous one, so getDeviceInfo is non-null once load
        // returns.
        _deviceInfo = new DeviceInfo();
        _deviceInfo.load(db);
        return true;
    }
}
