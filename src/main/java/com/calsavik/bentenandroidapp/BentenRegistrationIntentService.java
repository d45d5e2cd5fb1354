/*
 * Registers this device with the Benten server, or refreshes its GCM token, on an IntentService
 * worker thread. processRegistration dispatches on the REGISTRATION_TYPE extra. Initial
 * registration gathers a GCM token, a device UUID and user details from the intent, calls the V2
 * registerDevice under the admin session and saves the user and device locally. A token refresh
 * sends the new token with a passcode, and stores it once the server confirms the same device id.
 * Each outcome is reported by a local broadcast carrying the device id, registration type and
 * SUCCESS or FAILURE.
 */
package com.calsavik.bentenandroidapp;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BentenRegistrationIntentService extends IntentService {
    private static final String TAG = "BentenGCMRegIntentSrv";

    public BentenRegistrationIntentService() {
        super("BentenGCMRegIntentSrv");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Anything thrown while processing ends here and is logged and dropped.
        try {
            processRegistration(intent) ;
        } catch (Exception e) {
            Log.d(TAG, "Registration Failed!" , e) ;
        }
    }

    private void processRegistration(Intent intent) throws Exception
    {
        try {
            String registration_type = intent.getStringExtra("REGISTRATION_TYPE") ;
            // A missing type and an unknown type both throw, ending in the log above without a
            // broadcast.
            if ( BentenUtil.isEmpty(registration_type) == true )
                throw new Exception("Registration type not specified!") ;
            switch ( registration_type ) {
                case "INITIAL_REGISTRATION": {
                    processInitialRegistration(intent) ;
                    break;
                }
                case "REFRESH_TOKEN": {
                    processRefreshToken(intent);
                    break;
                }
                case "USERNAME_REGISTRATION": {
                    processUsernameRegistration(intent);
                    break;
                }
                case "CREDIT_CARD_REGISTRATION": {
                    processCreditCardRegistration(intent);
                    break;
                }
                case "IOT_REGISTRATION": {
                    processIOTRegistration(intent);
                    break;
                }
                default: {
                    throw new Exception("Unsupportable reg type: " + registration_type) ;
                }
            }
        }
        catch (Exception e) {
            throw e ;
        }

    }
    private void processInitialRegistration(Intent intent) throws Exception  {
        DBHelper dbHelper = new DBHelper(this.getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase() ;

        // Starts from empty objects; nothing stored earlier is loaded, and save below writes the
        // new record.
        UserInfo ui = new UserInfo();

        DeviceInfo di = new DeviceInfo() ;
        ui.setDeviceInfo(di);

        DeviceData dd = di.getDeviceData();
        String benten_device_id = null ;
        try {
            String adminSessionId = BentenUtil.getAdminSessionId() ;
            String token = getGCMToken() ;
            // The UUID is obtained through the open database and later seeds passcodes in other
            // requests.
            String uuid = BentenUtil.getDeviceSpecificUUID(db) ;
            JSONObject deviceRequestParameter = new JSONObject() ;
            deviceRequestParameter.put("UUID", uuid)  ;
            deviceRequestParameter.put("token", token);

            String userName = intent.getStringExtra("user_name") ;
            // org.json drops a key whose value is null, so missing intent extras are simply left
            // out of the request.
            deviceRequestParameter.put("email", userName) ;
            String firstName = intent.getStringExtra("first_name") ;
            deviceRequestParameter.put("first_name", firstName) ;
            String lastName = intent.getStringExtra("last_name") ;
            deviceRequestParameter.put("last_name", lastName) ;
            String phoneNumber = intent.getStringExtra("phone_number") ;
            deviceRequestParameter.put("phone_number", phoneNumber) ;
            String devName = intent.getStringExtra("device_name");
            deviceRequestParameter.put("device_name", devName) ;
            deviceRequestParameter.put("os", dd.getOSType()) ;
            deviceRequestParameter.put("os_version", dd.getOSVersion()) ;
            String currentDate = BentenUtil.getCurrentDatetime() ;
            deviceRequestParameter.put("register_req_at", currentDate);
            deviceRequestParameter.put("device_data", dd.getModelName()) ;
            deviceRequestParameter.put("time_zone", dd.getTimeZone()) ;
            JSONArray emails = new JSONArray() ;
            deviceRequestParameter.put("emails", emails) ;

            // The admin session id is the sid path segment; the returned id is what the local
            // record and the success broadcast carry.
            benten_device_id = new BentenService("V2").getInstance().registerDevice(adminSessionId, deviceRequestParameter);
            di.setDeviceId(benten_device_id);
            di.setDeviceUUID(uuid);
            di.setDeviceToken(token);
            di.setDeviceName(devName);

            ui.setUserName(userName);
            ui.setFirstName(firstName);
            ui.setLastName(lastName);
            ui.setPhoneNumber(phoneNumber);
            // Saves user and device together; if this throws, FAILURE is reported, still carrying
            // the server-assigned id.
            ui.save(db);
            localSendBroadcast("REGISTRATION_INTENT", benten_device_id, "INITIAL_REGISTRATION", "SUCCESS");

        } catch ( Exception e )
        {
            Log.e("processInitialReg", e.getMessage(), e);
            // benten_device_id is null if registerDevice failed. The error is not rethrown, so the
            // log in onHandleIntent is not reached.
            localSendBroadcast("REGISTRATION_INTENT", benten_device_id, "INITIAL_REGISTRATION", "FAILURE");
        }
        dbHelper.close();
    }

    private void processRefreshToken(Intent intent) throws Exception {

        DBHelper dbHelper = new DBHelper(this.getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String benten_device_id = null;

        try {

            UserInfo ui = new UserInfo();
            ui.load(db);
            // A device that was never registered has no id; refresh then only logs, with no
            // broadcast.
            if ( ui.getDeviceInfo() != null )
                benten_device_id = ui.getDeviceInfo().getDeviceId();
            if ( BentenUtil.isEmpty(benten_device_id) == true ) {
                Log.d(TAG, "Refresh invalid for unregisered devices");
            } else {

                String adminSessionId = BentenUtil.getAdminSessionId();
                String token = getGCMToken();

                DeviceInfo di = ui.getDeviceInfo();
                String uuid = di.getDeviceUUID();

                MTwist mt = new MTwist();
                // The passcode comes from the stored UUID and the current interval, as in the
                // notification responses.
                long passcode = mt.generateRandomNumber(uuid, BentenUtil.getInterval()) ;

                JSONObject deviceRequestParameter = new JSONObject();
                benten_device_id = di.getDeviceId();
                deviceRequestParameter.put("benten_device_id", benten_device_id);
                deviceRequestParameter.put("passcode", passcode);
                deviceRequestParameter.put("token", token);
                String current = BentenUtil.getCurrentDatetime() ;
                deviceRequestParameter.put("update_token_req_at", current);

                String tmp_benten_device_id = new BentenService("V2").getInstance().updateDeviceToken(adminSessionId, deviceRequestParameter) ;
                // The server must echo the stored id; a mismatch throws, and the new token is not
                // saved.
                if ( tmp_benten_device_id.equals(benten_device_id) == false )
                {
                    throw new Exception("benten_device_id returned after update is not the same as the original device id");
                }
                di.setDeviceToken(token);
                // Only the token changes; the device keeps its id and UUID.
                di.update(db);
                localSendBroadcast("REGISTRATION_INTENT", benten_device_id, "REFRESH_TOKEN", "SUCCESS");
            }
        } catch ( Exception e )
        {
            localSendBroadcast("REGISTRATION_INTENT", benten_device_id, "REFRESH_TOKEN", "FAILURE");
            // Unlike initial registration, the error is rethrown after the FAILURE broadcast and
            // ends in the log in onHandleIntent.
            throw e ;
        } finally {
            // Closes the database on every path, including the unregistered case.
            dbHelper.close();
        }
    }

    private void processUsernameRegistration(Intent intent){

    }
    private void processCreditCardRegistration(Intent intent){

    }
    private void processIOTRegistration(Intent intent){

    }
    private String getGCMToken() throws Exception
    {
        // InstanceID.getToken can block on network access; here it runs on the IntentService
        // worker thread.
        InstanceID instanceID = InstanceID.getInstance(this);
        String senderId = getString(R.string.gcm_defaultSenderId) ;
        String scope = "GCM" ;
        String token = instanceID.getToken(senderId, scope) ;
        // An empty token aborts the registration before any server call.
        if ( BentenUtil.isEmpty(token) == true )
            throw new Exception ("Failed to get Device token from GCM") ;
        return token ;
    }
    /**
     * Listeners in this process receive the same action used for notification changes. They can
     * tell the two apart by the BROADCASTER extra, which is REGISTRATION_INTENT for every caller
     * here.
     */
    private void localSendBroadcast(String broadcaster, String device_id, String reg_type, String result) {

        Intent bi = new Intent();
        bi.setAction("com.calsavik.bentenandroidapp.LOCAL_BROADCAST");
        bi.putExtra("BROADCASTER", broadcaster);
        bi.putExtra("device_id", device_id);
        bi.putExtra("REGISTRATION_TYPE", reg_type) ;
        bi.putExtra("RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(bi);
    }
}
