/*
 * Runs notification work on an IntentService worker thread, one queued intent at a time. A
 * received GCM message is copied into an intent, stored as a NotificationInfo row and announced by
 * a local broadcast. For a user's answer to a stored notification, IGNORE only deletes it locally.
 * Any other answer is sent to the V2 API with a passcode under the admin session, and the
 * notification is then deleted. Each completed change sends the same LOCAL_BROADCAST action with
 * no extras, so listeners reload from the database.
 */
package com.calsavik.bentenandroidapp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BentenNotificationIntentService extends IntentService {
    private static final String ACTION_GCM = "com.calsavik.bentenandroidapp.action.GCM";
    private static final String ACTION_USER_RES = "com.calsavik.bentenandroidapp.action.USER_RES";
    private static final String EXTRA_FROM = "com.calsavik.bentenandroidapp.extra.FROM";
    private static final String EXTRA_RESPONSE = "com.calsavik.bentenandroidapp.extra.RESPONSE";
    private static final String EXTRA_NOTIFICATION_ID = "com.calsavik.bentenandroidapp.extra.NOTIFICATION_ID";
    private static final String EXTRA_NOTIFICATION_TYPE = "com.calsavik.bentenandroidapp.extra.NOTIFICATION_TYPE";

    private static final String TAG = "BentenNotifIntentSer";

    /**
     * Starts this service to store an incoming GCM message. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionGCM(Context context, String from, Bundle data ) {
        Intent intent = new Intent(context, BentenNotificationIntentService.class);
        intent.setAction(ACTION_GCM);
        intent.putExtra(EXTRA_FROM, from);
        // Each bundle key becomes an extra of the same name; Bundle.getString returns null for
        // values that are not strings, so those arrive as null extras.
        Set<String> keys = data.keySet() ;
        Iterator<String> iter = keys.iterator() ;
        while ( iter.hasNext() ) {
            String key = iter.next() ;
            String value = data.getString(key) ;
            intent.putExtra(key, value);
        }
        context.startService(intent);
    }

    /**
     * Starts this service to process the user's response to a notification. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUserResponse(Context context, NotificationInfo ni, String response) {
        Intent intent = new Intent(context, BentenNotificationIntentService.class);
        intent.setAction(ACTION_USER_RES);
        intent.putExtra(EXTRA_RESPONSE, response);
        // Only the id and type travel with the intent; the notification text is not needed to
        // answer.
        intent.putExtra(EXTRA_NOTIFICATION_ID, ni.getNotificationId());
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, ni.getNotificationType());
        context.startService(intent);
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public BentenNotificationIntentService() {
        super("BentenNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GCM.equals(action)) {
                handleActionGcm(intent);
            } else if (ACTION_USER_RES.equals(action)) {
                handleActionUserResponse(intent);
            }
        }
    }

    /**
     * Saves the received notification and notifies local listeners.
     */
    private void handleActionGcm(Intent intent) {
        try {
            DBHelper dbHelper = new DBHelper(getApplicationContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            NotificationInfo ni = new NotificationInfo();
            // These keys come straight from the GCM payload copied by startActionGCM.
            String notification_id = intent.getStringExtra("notification_id");
            ni.setNotificationId(notification_id);
            String notification_type = intent.getStringExtra("notification_type");
            ni.setNotificationType(notification_type);
            String secure_display_string = BentenUtil.getDisplayText(intent);
            ni.setNotificationText(secure_display_string);
            // The row is saved and the database closed before the broadcast, so listeners that
            // read on the broadcast see the new row.
            ni.save(db);
            dbHelper.close();

            Intent bintent = new Intent();
            bintent.setAction("com.calsavik.bentenandroidapp.LOCAL_BROADCAST");
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(bintent);
        } catch ( Exception e ) {
            Log.d(TAG, "Error handling GCM meesage", e) ;
        }
    }

    private void handleIgnoreUserResponse(Intent intent) {
        try {
            String notification_id = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            DBHelper dbHelper = new DBHelper(this.getApplicationContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase() ;
            NotificationInfo ni = new NotificationInfo() ;
            ni.setNotificationId(notification_id);
            // IGNORE only deletes the local row; the server is not told.
            ni.delete(db);
            dbHelper.close();
            Intent bintent = new Intent();
            bintent.setAction("com.calsavik.bentenandroidapp.LOCAL_BROADCAST");
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(bintent);

        } catch ( Exception e ) {
            Log.d(TAG, "User Response Ignore", e) ;
        }


    }

    private void handleActionUserResponse(Intent intent) {
        try {
            String response = intent.getStringExtra(EXTRA_RESPONSE);
            // A missing response extra throws NullPointerException here, and the catch below logs
            // it.
            if ( response.equals("IGNORE") == true ) {
                handleIgnoreUserResponse(intent);
            } else {

                String notification_id = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
                String notification_type = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE);

                DBHelper dbHelper = new DBHelper(this.getApplicationContext());
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                UserInfo ui = new UserInfo();
                // Reads the registered device from the database; its UUID seeds the passcode.
                ui.load(db) ;
                DeviceInfo di = ui.getDeviceInfo();
                String device_id = di.getDeviceId();
                String deviceUUID = di.getDeviceUUID();

                // one-time passcode derived from the device UUID and current interval
                MTwist mt = new MTwist();
                long passcode = mt.generateRandomNumber(deviceUUID, BentenUtil.getInterval()) ;

                // The admin session id is passed as the sid path segment of the confirmation call.
                String adminSessionId = BentenUtil.getAdminSessionId();
                JSONObject obj = new JSONObject();
                obj.put("benten_device_id", device_id);
                obj.put("notification_id", notification_id);
                obj.put("passcode", passcode);
                obj.put("user_response", response);
                // Runs before the delete: if the server call throws, the notification stays stored
                // and no broadcast is sent, so the user can answer again.
                sendUserResponse(notification_type, adminSessionId, obj);
                NotificationInfo ni = new NotificationInfo() ;
                ni.setNotificationId(notification_id);
                ni.delete(db);
                dbHelper.close();
                Intent bintent = new Intent();
                bintent.setAction("com.calsavik.bentenandroidapp.LOCAL_BROADCAST");
                LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(bintent);
            }

        } catch ( Exception e )
        {
            Log.d(TAG, "Failed to send user response to Benten server", e) ;
        }
    }

    private String sendUserResponse(String notification_type, String sid, JSONObject rObj) throws Exception
    {
        // A fresh V2 client is built for each call, so its response code is not shared with other
        // callers.
        BentenService service = new BentenService("V2");
        BentenAPI bentenAPI = service.getInstance();
        String result ;
        // The notification type picks the endpoint. A null type throws NullPointerException on the
        // switch, and any other type throws.
        switch ( notification_type ) {
            case "CONFIRM_DEVICE_REGISTRATION": {
                result = bentenAPI.confirmRegistration(sid, rObj) ;
                break ;
            }
            case "CONFIRM_ADMIN_DEVICE": {
                result = bentenAPI.confirmAdminDevice(sid, rObj) ;
                break;
            }
            default: {
                throw new Exception(notification_type + " not supported") ;
            }
        }
        // handleActionUserResponse does not use the returned device id.
        return result ;
    }
}
