/*
 * Holds shared constants and static helpers. The constants are registration types, result codes,
 * intent extra keys and JSON field names. The helpers get a device UUID from the stored UserInfo,
 * check whether a user is registered, format a UTC timestamp, test for blank strings, render a
 * notification intent as display text and request an admin session id through BentenAPI. The
 * synchronized static methods share the lock on the BentenUtil class, so they run one at a time
 * across threads. getDisplayText, its private builders and getAdminSessionId do not take that
 * lock.
 */
package com.calsavik.bentenandroidapp;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public class BentenUtil {
    public static final String INITIAL_REGISTRATION = "INITIAL_REGISTRATION";
    public static final String IOT_REGISTRATION = "IOT_REGISTRATION";
    public static final String CREDIT_CARD_REGISTRATION = "CREDIT_CARD_REGISTRATION";
    public static final String USERNAME_REGISTRATION = "USERNAME_REGISTRATION";
    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String RESULT = "RESULT";
    public static final String REGISTRATION_INTENT = "REGISTRATION_INTENT";
    public static final String REGISTRATION_TYPE = "REGISTRATION_TYPE";
    public static final String USER_RESP_INTENT = "USER_RESP_INTENT";
    private static final String TAG = "BentenUtil";

    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String IGNORE = "IGNORE";

    /**
     * These keys name both intent extras and JSON fields. The notification type values are
     * CONFIRM_DEVICE_REGISTRATION, CONFIRM_ADMIN_DEVICE, LOGIN_REQUEST and CC_TRANSACTION, and
     * each has its own group of detail keys.
     */
    public static final String JS_NOTIFICATION_TYPE = "notification_type";
    public static final String JS_NOTIFICATION_ID = "notification_id";
    public static final String CONFIRM_DEVICE_REGISTRATION = "CONFIRM_DEVICE_REGISTRATION";
    public static final String JS_CONFIRM_DEVICE_USERNAME = "confirm_device_username";
    public static final String JS_CONFIRM_DEVICE_FIRSTNAME = "confirm_device_firstname";
    public static final String JS_CONFIRM_DEVICE_LASTNAME = "confirm_device_lastname";
    public static final String JS_CONFIRM_DEVICE_NAME = "confirm_device_name";
    public static final String CONFIRM_ADMIN_DEVICE = "CONFIRM_ADMIN_DEVICE";
    public static final String JS_ADMIN_DEVICE_USERNAME = "admin_device_username";
    public static final String JS_ADMIN_DEVICE_FIRSTNAME = "admin_device_firstname";
    public static final String JS_ADMIN_DEVICE_LASTNAME = "admin_device_lastname";
    public static final String JS_ADMIN_DEVICE_NAME = "admin_device_name";
    public static final String LOGIN_REQUEST = "LOGIN_REQUEST";
    public static final String JS_LOGIN_USERNAME = "login_username";
    public static final String CC_TRANSACTION = "CC_TRANSACTION";
    public static final String JS_MERCHANT_WEBSITE = "merchant_website";
    public static final String JS_TRANSACTION_DESC = "transaction_desc";
    public static final String JS_TRANSACTION_AMT = "transaction_amt";

    public static final String JS_USER_RESPONSE = "user_response";
    public static final String ALLOW = "ALLOW";
    public static final String REJECT = "REJECT";

    public static final String JS_OS = "os";
    public static final String JS_OS_VERSION = "os_version";
    public static final String JS_DEVICE_NAME = "device_name";
    public static final String JS_DEVICE_DATA = "device_data";
    public static final String JS_TIME_ZONE = "time_zone";
    public static final String JS_PHONE_NUMBER = "phone_number";
    public static final String JS_REGISTER_REQ_AT = "register_req_at";
    public static final String JS_UPDATE_TOKEN_REQ_AT = "update_token_req_at";
    public static final String JS_EMAILS = "emails";
    public static final String JS_SESSION_ID = "session_id";
    public static final String JS_BENTEN_DEVICE_ID = "benten_device_id";
    public static final String JS_TOKEN = "token";
    public static final String JS_UUID = "UUID";
    public static final String JS_EMAIL = "email";
    public static final String JS_FIRST_NAME = "first_name";
    public static final String JS_LAST_NAME = "last_name";
    public static final String JS_PASSCODE = "passcode";

    /**
     * The notification response service uses ACTION_RESPONSE as its broadcast action and
     * BROADCASTER as the extra naming the sender.
     */
    public static final String BROADCASTER = "BROADCASTER";
    public static final String BENTEN_LOCAL_BROADCAST = "com.calsavik.bentenandroidapp.LOCAL_BROADCAST";
    public static final String ACTION_RESPONSE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Delegates to getDeviceSpecificIds and turns a blank result into null. The nested call takes
     * the class lock again, which Java allows because the lock is reentrant.
     */
    public synchronized static String getDeviceSpecificUUID(SQLiteDatabase db) throws Exception {
        String deviceUUID = getDeviceSpecificIds(db);
        if (isEmpty(deviceUUID)) {
            deviceUUID = null;
        }
        return deviceUUID;
    }

    /**
     * Loads UserInfo from db and reads the UUID of its DeviceInfo. If that UUID is null or blank,
     * a fresh random UUID string is returned instead. This method does not write that UUID back,
     * so each call made while nothing is stored returns a different value.
     */
    public synchronized static String getDeviceSpecificIds(SQLiteDatabase db) throws Exception {
        UserInfo ui = new UserInfo();
        ui.load(db);

        // Use the stored device UUID, or a random one if none is stored
        DeviceInfo di = ui.getDeviceInfo();
        String deviceUUID = di.getDeviceUUID();
        if (BentenUtil.isEmpty(deviceUUID)) {
            // Generate a UUID
            UUID uuid = UUID.randomUUID();
            deviceUUID = uuid.toString();
        }

        return deviceUUID;
    }

    /**
     * Opens a readable database through DBHelper and loads UserInfo. It closes the helper before
     * checking the user name, so the result depends only on the loaded object. A user counts as
     * registered when the user name is not blank.
     */
    public synchronized static boolean isDeviceRegistered(Context context) throws Exception {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        UserInfo ui = new UserInfo();
        ui.load(db);
        dbHelper.close();
        return !isEmpty(ui.getUserName());
    }

    public synchronized static int getInterval() {
        return 15;
    }

    /**
     * Builds a new formatter on each call. Setting its time zone to UTC makes the output UTC,
     * whatever the zone of the Calendar. HH gives a 24-hour clock, and every field is zero-padded
     * to the pattern's width.
     */
    public synchronized static String getCurrentDatetime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * Null is checked first, so trim is never called on null. Whitespace-only text counts as
     * empty: "  " trims to length 0 and gives true.
     */
    public synchronized static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The intent must carry a notification_type extra. getStringExtra returns null when the extra
     * is absent, and then type.equals throws NullPointerException. A type that matches none of the
     * four branches returns a fixed error text.
     */
    public static String getDisplayText(Intent intent) {
        String type = intent.getStringExtra(JS_NOTIFICATION_TYPE);
        if(type.equals(CONFIRM_DEVICE_REGISTRATION)) {
            return getDeviceRegDisplayText(intent);
        } else
        if(type.equals(CONFIRM_ADMIN_DEVICE)) {
            return getConfirmAdminDeviceText(intent);
        } else
        if(type.equals(LOGIN_REQUEST)) {
            return getLoginDisplayText(intent);
        } else
        if(type.equals(CC_TRANSACTION)) {
            return getCCDisplayText(intent);
        } else
            return "Invalid request!!!";
    }

    /**
     * Builds four newline-separated lines. A missing extra is concatenated as the text "null", for
     * example "Username: null".
     */
    private static String getDeviceRegDisplayText(Intent intent) {
        String s = "Device Registration Confirmation Request";
        s += "\n";
        s += "Username: " + intent.getStringExtra(JS_CONFIRM_DEVICE_USERNAME);
        s+= "\n";
        s += "First Name: " + intent.getStringExtra(JS_CONFIRM_DEVICE_FIRSTNAME);
        s+= "\n";
        s += "Last Name: " + intent.getStringExtra(JS_CONFIRM_DEVICE_LASTNAME);
        s+= "\n";
        s += "Device Name: " + intent.getStringExtra(JS_CONFIRM_DEVICE_NAME);

        return s;
    }

    /**
     * Uses the same layout as the device registration text but reads the admin_device_* extras.
     */
    private static String getConfirmAdminDeviceText(Intent intent) {
        String s = "Confirm Admin Device Request";
        s += "\n";
        s += "Username: " + intent.getStringExtra(JS_ADMIN_DEVICE_USERNAME);
        s+= "\n";
        s += "First Name: " + intent.getStringExtra(JS_ADMIN_DEVICE_FIRSTNAME);
        s+= "\n";
        s += "Last Name: " + intent.getStringExtra(JS_ADMIN_DEVICE_LASTNAME);
        s+= "\n";
        s += "Device Name: " + intent.getStringExtra(JS_ADMIN_DEVICE_NAME);

        return s;
    }
    /**
     * Builds two lines. The website comes from the same merchant_website key that the credit card
     * text uses.
     */
    private static String getLoginDisplayText(Intent intent) {
        String s = "Login Confirmation Request";
        s += "\n";
        s += "Username: " + intent.getStringExtra(JS_LOGIN_USERNAME);
        s+= "\n";
        s += "Website: " + intent.getStringExtra(JS_MERCHANT_WEBSITE);

        return s;
    }
    /**
     * The amount is read as a string and shown exactly as sent, with no number formatting.
     */
    private static String getCCDisplayText(Intent intent) {
        String s = "Credit Card Transaction Confirmation Request";
        s += "\n";
        s += "Website: " + intent.getStringExtra(JS_MERCHANT_WEBSITE);
        s+= "\n";
        s += "Transaction : " + intent.getStringExtra(JS_TRANSACTION_DESC);
        s+= "\n";
        s += "Amount: " + intent.getStringExtra(JS_TRANSACTION_AMT);

        return s;
    }

    /**
     * Puts three fields into a JSONObject and sends it through BentenService("V2") to
     * registerSession. Any failure inside the try, including a JSONException from put, is logged
     * with its cause. It is then rethrown as a new Exception that carries only the fixed message,
     * without the cause. A failure in the BentenService constructor happens before the try, so it
     * propagates unwrapped.
     */
    public static String getAdminSessionId() throws Exception {
        JSONObject sessionRequestParameter = new JSONObject();
        BentenService bentenService = new BentenService("V2");
        try {
            sessionRequestParameter.put(BentenUtil.JS_EMAIL, "admin@company.example");
            sessionRequestParameter.put(BentenUtil.JS_DEVICE_NAME, "HTC");
            sessionRequestParameter.put(BentenUtil.JS_PASSCODE, "XXX");


            BentenAPI bentenAPI = bentenService.getInstance();
            return bentenAPI.registerSession(sessionRequestParameter);
        } catch (Exception e) {
            String str = "Failed to get session params to register a device";
            Log.d(TAG, str, e);
            throw new Exception(str);
        }
    }
}
