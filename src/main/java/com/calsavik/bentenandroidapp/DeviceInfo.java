/*
 * Models the single device row in device_info, along with its email, credit card and IoT lists.
 * save inserts a row, update rewrites the row matching device_id, delete removes it by device_id,
 * and load reads the table and then fills the three child lists. Each method throws Exception,
 * with its own name in the message, when db is null or a required field is blank. This check
 * happens before the database is touched. DBHelper uses the DDL constants to create and drop the
 * table.
 */
package com.calsavik.bentenandroidapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DeviceInfo {
    /**
     * The same constants name the columns in the DDL, in ContentValues and in the cursor lookups
     * in load. Renaming one of them changes all three places together.
     */
    public static final String TABLE_NAME = "device_info";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_UUID = "device_uuid";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String DEVICE_NAME = "device_name";

    private String _deviceId;
    private String _deviceUUID;
    private String _deviceToken;
    private String _deviceName;
    /**
     * The constructor creates this object, and this class never stores or loads it.
     */
    private DeviceData _deviceData;
    /**
     * These lists stay null until load or the matching setter runs.
     */
    private List<EmailInfo> _emails;
    private List<CreditCardInfo> _creditCards;
    private List<IoTInfo> _iots;

    /**
     * Every column is text, with no primary key or unique constraint. A repeated save with the
     * same device_id adds another row, and update and delete then affect every row with that id.
     */
    public static final String CREATE_DEVICE_INFO_TABLE =
            "CREATE TABLE " +
                    TABLE_NAME + " (" +
                    DEVICE_ID + " text, " +
                    DEVICE_UUID + " text, " +
                    DEVICE_TOKEN + " text, " +
                    DEVICE_NAME + " text);";

    public static final String DROP_DEVICE_INFO_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public DeviceInfo() {
        _deviceId = null;
        _deviceUUID = null;
        _deviceToken = null;
        _deviceName = null;
        _deviceData = new DeviceData();
        _emails = null; // List<EmailInfo>
        _creditCards = null; // List<CreditCardInfo>
        _iots = null; // List<IoTInfo>
    }

    public void setDeviceId(String deviceId) { _deviceId = deviceId; }
    public String getDeviceId() {
        return _deviceId;
    }
    public void setDeviceUUID(String deviceUUID) { _deviceUUID = deviceUUID; }
    public String getDeviceUUID() {
        return _deviceUUID;
    }
    public void setDeviceToken(String deviceToken) { _deviceToken = deviceToken; }
    public String getDeviceToken() {
        return _deviceToken;
    }
    public void setDeviceName(String deviceName) { _deviceName = deviceName; }
    public String getDeviceName() {
        return _deviceName;
    }
    public void setEmailInfos(List<EmailInfo> emails) { _emails = emails; }
    public List<EmailInfo> getEmailInfos() {
        return _emails;
    }
    public void setCreditCardInfos(List<CreditCardInfo> creditCards) { _creditCards = creditCards; }
    public List<CreditCardInfo> getCreditCardInfos() {
        return _creditCards;
    }
    public void setIoTInfos(List<IoTInfo> iots) { _iots = iots; }
    public List<IoTInfo> getIoTInfos() {
        return _iots;
    }
    public DeviceData getDeviceData() {
        return _deviceData;
    }

    /**
     * Requires all four fields to be non-blank. SQLiteDatabase.insert returns -1 on failure, and
     * that case throws with all four values in the message. Otherwise the method returns true.
     */
    public boolean save(SQLiteDatabase db) throws Exception
    {
        if(db == null) {
            throw new Exception("DeviceInfo::save - Invalid db connection!");
        }
        // validate fields
        if(BentenUtil.isEmpty(_deviceId)) {
            throw new Exception("save - deviceId is invalid!");
        }
        if(BentenUtil.isEmpty(_deviceUUID)) {
            throw new Exception("save - deviceUUID is invalid!");
        }
        if(BentenUtil.isEmpty(_deviceToken)) {
            throw new Exception("save - deviceToken is invalid!");
        }
        if(BentenUtil.isEmpty(_deviceName)) {
            throw new Exception("save - deviceName is invalid!");
        }

        ContentValues cv = new ContentValues();
        cv.put(DEVICE_ID, _deviceId);
        cv.put(DEVICE_UUID, _deviceUUID);
        cv.put(DEVICE_TOKEN, _deviceToken);
        cv.put(DEVICE_NAME, _deviceName);
        if(db.insert(TABLE_NAME, null, cv) == -1) {
            throw new Exception("save - Insert failed for " + _deviceId + ", " + _deviceUUID + ", " + _deviceToken + ", " + _deviceName);
        }
        return true;
    }

    /**
     * device_id is used only in the WHERE clause, and the other three columns are overwritten. The
     * method still requires all four fields. db.update returns the number of rows changed, so when
     * no row matches, that count is 0 and the method returns true.
     */
    public boolean update(SQLiteDatabase db) throws Exception
    {
        if(db == null) {
            throw new Exception("update - Invalid db connection!");
        }
        // validate fields
        if(BentenUtil.isEmpty(_deviceId)) {
            throw new Exception("update - deviceId is invalid!");
        }
        if(BentenUtil.isEmpty(_deviceUUID)) {
            throw new Exception("update - deviceUUID is invalid!");
        }
        if(BentenUtil.isEmpty(_deviceToken)) {
            throw new Exception("update - deviceToken is invalid!");
        }
        if(BentenUtil.isEmpty(_deviceName)) {
            throw new Exception("update - deviceName is invalid!");
        }

        ContentValues cv = new ContentValues();
        cv.put(DEVICE_UUID, _deviceUUID);
        cv.put(DEVICE_TOKEN, _deviceToken);
        cv.put(DEVICE_NAME, _deviceName);
        if(db.update(TABLE_NAME, cv, DEVICE_ID + " = ? ", new String[]{ _deviceId }) == -1) {
            throw new Exception("update - Update failed for " + _deviceId + ", " + _deviceUUID + ", " + _deviceToken + ", " + _deviceName);
        }
        return true;
    }
    /**
     * Only device_id is required. Deleting an id that has no row gives a count of 0 and still
     * returns true.
     */
    public boolean delete(SQLiteDatabase db) throws Exception
    {
        if(db == null) {
            throw new Exception("delete - Invalid db connection!");
        }
        // validate fields
        if(BentenUtil.isEmpty(_deviceId)) {
            throw new Exception("delete - deviceId is invalid!");
        }
        if(db.delete(TABLE_NAME, DEVICE_ID + " = ? ", new String[]{ _deviceId }) == -1) {
            throw new Exception("delete - Delete failed for " + _deviceId);
        }
        return true;
    }

    /**
     * Reads every row and overwrites the fields once per row, so with several rows the last row
     * read wins. With no rows, the fields keep their earlier values.
     */
    public boolean load(SQLiteDatabase db) throws Exception
    {
        if(db == null) {
            throw new Exception("load - Invalid db connection!");
        }
        String s = "SELECT * FROM " + TABLE_NAME;
        Cursor res = db.rawQuery(s, null);
        if(res != null) {
            // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body
            // never runs.
            res.moveToFirst();

            while(res.isAfterLast() == false){
                _deviceId = res.getString(res.getColumnIndex(DEVICE_ID));
                _deviceUUID = res.getString(res.getColumnIndex(DEVICE_UUID));
                _deviceToken = res.getString(res.getColumnIndex(DEVICE_TOKEN));
                _deviceName = res.getString(res.getColumnIndex(DEVICE_NAME));
                res.moveToNext();
            }
            // The cursor is closed before the child loads issue their own queries on the same db.
            res.close();
            // get emails, credit cards and iots
            _emails = EmailInfo.load(db);
            _creditCards = CreditCardInfo.load(db);
            _iots = IoTInfo.load(db);
        } else {
            throw new Exception("load - Failed to get device information");
        }
        return true;
    }
}
