/*
 * Runs each queued intent on the IntentService worker thread and passes it to processUserResponse.
 * Any exception from that call is logged and swallowed, so the caller never sees it.
 * localSendBroadcast builds a broadcast that names this service as its sender and carries a device
 * id and a result.
 */
package com.calsavik.bentenandroidapp;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class BentenUserNotificationResponseIntentService extends IntentService {
    private static final String TAG = "NotificationResIntent";
    public BentenUserNotificationResponseIntentService()
    {
        // IntentService uses this name for its worker thread.
        super("BentenUserNotificationResponseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            processUserResponse(intent);
        } catch (Exception e) {
            // The log call is at debug level, and no broadcast goes out on this path.
            Log.d(TAG, "Registration Failed!", e);
        }
    }
    private void processUserResponse(Intent intent) throws Exception {
    }

    private void processUserResponse(String res, Intent intent) throws Exception {
    }

    private void localSendBroadcast(String device_id, String reg_type, String result) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BentenUtil.ACTION_RESPONSE);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers can read the BROADCASTER extra to tell this sender apart from others using the
        // same action.
        broadcastIntent.putExtra(BentenUtil.BROADCASTER, BentenUtil.USER_RESP_INTENT);
        broadcastIntent.putExtra("device_id", device_id);
        broadcastIntent.putExtra(BentenUtil.RESULT, result);
        sendBroadcast(broadcastIntent);
    }
}
