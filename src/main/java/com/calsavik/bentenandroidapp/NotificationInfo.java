/*
 * Maps rows of the notifications SQLite table to objects and back, and serves them as a queue
 * ordered by insert time. The instance methods save, update and delete write one row keyed by
 * notification id after validating the handle and fields. The static pendingNotifications counts
 * rows, getNextNotification returns the oldest row, and load fetches one row by id. Each read
 * builds a new NotificationInfo and parses the stored timestamp text with Timestamp.valueOf. The
 * id column has no key constraint, so the table itself does not stop duplicate ids.
 */
package com.calsavik.bentenandroidapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;

public class NotificationInfo {

    // table details for notifcations table
    public static final String TABLE_NAME = "notifications";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_TEXT = "notification_text";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_TIMESTAMP = "notification_timestamp";
    /**
     * The column default fills the timestamp on insert as SQLite text of the form yyyy-mm-dd
     * hh:mm:ss. Timestamp.valueOf parses that text and getNextNotification sorts on it. The
     * resolution is one second, so rows inserted in the same second tie.
     */
    public static final String CREATE_NOTIFICATIONS_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    NOTIFICATION_ID + " text, " +
                    NOTIFICATION_TEXT + " text, " +
                    NOTIFICATION_TYPE + " text, " +
                    NOTIFICATION_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP);";
    public static final String DROP_NOTIFICATIONS_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Members
    private String _notificationId = null;
    private String _notificationText = null;
    private String _notificationType = null;
    private Timestamp _timestamp = null;

    public void setNotificationId(String notificationId) {
        _notificationId = notificationId;
    }

    public String getNotificationId() {
        return _notificationId;
    }

    public void setNotificationText(String notificationText) {
        _notificationText = notificationText;
    }

    public String getNotificationText() { return _notificationText; }

    public void setNotificationType(String notificationType) { _notificationType = notificationType; }

    public String getNotificationType() { return _notificationType; }

    public void setTimestamp(Timestamp timestamp) {
        _timestamp = timestamp;
    }

    public Timestamp getTimestamp() { return _timestamp; }

    // Save notification info
    public boolean save(SQLiteDatabase db) throws Exception {
        if (db == null) {
            throw new Exception("save - Invalid db connection!");
        }

        if (BentenUtil.isEmpty(_notificationId)) {
            throw new Exception("save - notification id is invalid!");
        }

        if (BentenUtil.isEmpty(_notificationText)) {
            throw new Exception("save - notification text is invalid!");
        }

        if (BentenUtil.isEmpty(_notificationType)) {
            throw new Exception("save - notification type is invalid!");
        }

        ContentValues cv = new ContentValues();
        cv.put(NOTIFICATION_ID, _notificationId);
        cv.put(NOTIFICATION_TEXT, _notificationText);
        cv.put(NOTIFICATION_TYPE, _notificationType);
        long retVal = db.insert(TABLE_NAME, null, cv);
        if (retVal == -1) {
            throw new Exception("save - Insert failed for " +
                    _notificationId + ", " + _notificationText + ", " + _notificationType);
        }
        return true;
    }

    // update notification info
    public boolean update(SQLiteDatabase db) throws Exception {
        if (db == null) {
            throw new Exception("udpate - Invalid db connection!");
        }

        if (BentenUtil.isEmpty(_notificationId)) {
            throw new Exception("save - notification id is invalid!");
        }

        if (BentenUtil.isEmpty(_notificationText)) {
            throw new Exception("save - notification text is invalid!");
        }

        if (BentenUtil.isEmpty(_notificationType)) {
            throw new Exception("save - notification type is invalid!");
        }

        ContentValues cv = new ContentValues();
        cv.put(NOTIFICATION_TEXT, _notificationText);
        cv.put(NOTIFICATION_TYPE, _notificationType);
        // Rewrites text and type on every row whose id matches, so with repeated ids this can
        // touch several rows. Zero matches is reported as a failure. The error message includes
        // _timestamp, which only load or getNextNotification sets.
        long retVal = db.update(TABLE_NAME, cv, NOTIFICATION_ID  + " = ? ",
                new String[] { _notificationId });
        if (retVal < 1) {
            throw new Exception("update - Update failed for " +
                    _notificationId + ", " + _notificationText + ", " +
                    _notificationType + ", " + _timestamp);
        }
        return true;
    }

    // delete notification info
    public boolean delete(SQLiteDatabase db) throws Exception {
        if (db == null) {
            throw new Exception("delete - Invalid db connection!");
        }

        // Requires exactly one removed row. Zero matches throws, and so do two or more rows with
        // the same id, although in that second case the rows are already gone.
        int retVal = db.delete(TABLE_NAME, NOTIFICATION_ID  + " = ? ",
                new String[] { _notificationId });
        if (retVal != 1) {
            throw new Exception("delete - delete failed for " + _notificationId);
        }
        return true;
    }

    // get number of pending rows in the table
    public static int pendingNotifications(SQLiteDatabase db) throws Exception {
        if (db == null) {
            throw new Exception("pendingNotifications - Invalid db connection!");
        }

        // queryNumEntries counts the whole table, so every stored row counts as pending.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    // Gets first notification from DB
    public static NotificationInfo getNextNotification(SQLiteDatabase db) throws Exception {
        NotificationInfo ni = null;

        if (db == null) {
            throw new  Exception("getNextNotification - Invalid db connection");
        }

        // Counting first means an empty table returns null instead of reading a cursor with no
        // rows.
        int count = pendingNotifications(db);
        if (count != 0) {
            // Sorting by timestamp ascending with a limit of 1 returns the oldest row: of rows
            // stamped 10:00:05 and 10:00:02, the second one wins.
            Cursor res =  db.query(NotificationInfo.TABLE_NAME,
                    new String[] { NotificationInfo.NOTIFICATION_ID,
                            NotificationInfo.NOTIFICATION_TEXT,
                            NotificationInfo.NOTIFICATION_TYPE,
                            NotificationInfo.NOTIFICATION_TIMESTAMP }, null, null,
                    null, null, NotificationInfo.NOTIFICATION_TIMESTAMP + " ASC",
                    Integer.toString(1));

            if (res != null) {
                // With a non-zero count the limited query holds a single row, which moveToFirst
                // selects, and only that row is read.
                res.moveToFirst();

                ni = new NotificationInfo();
                ni.setNotificationId(res.getString(res.getColumnIndex(NotificationInfo.NOTIFICATION_ID)));
                ni.setNotificationText(res.getString(res.getColumnIndex(NotificationInfo.NOTIFICATION_TEXT)));
                ni.setNotificationType(res.getString(res.getColumnIndex(NotificationInfo.NOTIFICATION_TYPE)));
                String ts = res.getString(res.getColumnIndex(NotificationInfo.NOTIFICATION_TIMESTAMP));
                ni.setTimestamp(Timestamp.valueOf(ts));
                res.close();
            }
            else {
                throw new Exception("getNextNotification - Failed to execute query: " + db.toString());
            }
        }

        return ni;
    }

    public static NotificationInfo load (SQLiteDatabase db, String notificationId) throws Exception {
        NotificationInfo ni = null;

        if (db == null) {
            throw new Exception("load - Invalid db connection");
        }

        if (BentenUtil.isEmpty(notificationId)) {
            throw new Exception("load - Invalid Notifiaction id");
        }

        // A null projection selects every column. When several rows share the id, only the first
        // row the cursor returns is used.
        Cursor res = db.query(TABLE_NAME, null,
                NOTIFICATION_ID + " = ? ",
                new String[] { notificationId }, null, null, null);

        if (res != null) {
            // No matching row gives null rather than an exception, and the cursor is closed before
            // returning.
            if (!res.moveToFirst()) {
                res.close();
                return null;
            }
            ni = new NotificationInfo();
            ni.setNotificationId(res.getString(res.getColumnIndex(NOTIFICATION_ID)));
            ni.setNotificationText(res.getString(res.getColumnIndex(NOTIFICATION_TEXT)));
            ni.setNotificationType(res.getString(res.getColumnIndex(NOTIFICATION_TYPE)));
            String ts = res.getString(res.getColumnIndex(NOTIFICATION_TIMESTAMP));
            ni.setTimestamp(Timestamp.valueOf(ts));
            res.close();
        }
        else {
            throw new Exception("load - select query failed!");
        }

        return ni;
    }
}
