package com.calsavik.bentenandroidapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class MainActivity extends AppCompatActivity {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "MainActivity";
    private boolean isReceiverRegistered = false;
    private BentenBroadcastReceiver mReceiver;

    // Tabs
    ActionBar.Tab registerTab;
    ActionBar.Tab notificationsTab;
    ActionBar.Tab helpTab;

    // Fragments
    Fragment fragmentRegisterTab = new RegisterTab();
    Fragment fragmentNotificationsTab = new NotificationsTab();
    Fragment fragmentHelpTab = new HelpTab();

    // GUI control
    private TextView notifyTxtView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();

        // set navigation mode
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // setup tabs
        registerTab = actionBar.newTab().setText(getString(R.string.reg_tab_txt));
        notificationsTab = actionBar.newTab().setText(getString(R.string.notification_tab_txt));
        helpTab = actionBar.newTab().setText(getString(R.string.help_tab_txt));

        // setup tab listener
        BentenTabListener regTListener = new BentenTabListener(fragmentRegisterTab);
        BentenTabListener notTListener = new BentenTabListener(fragmentNotificationsTab);
        BentenTabListener helpTListener = new BentenTabListener(fragmentHelpTab);

        // set tab listener for this tab
        registerTab.setTabListener(regTListener);
        notificationsTab.setTabListener(notTListener);
        helpTab.setTabListener(helpTListener);

        // Add tab to action bar
        actionBar.addTab(registerTab);
        actionBar.addTab(notificationsTab);
        actionBar.addTab(helpTab);

        // setup and register receiver
        mReceiver = new BentenBroadcastReceiver();
        registerReceiver();

        // initialize this app
        initialize();
    }

    // Benten Broadcast Receiver
    public class BentenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // get notifications tab
            ActionBar actionBar = getSupportActionBar();
            ActionBar.Tab tab = actionBar.getSelectedTab();
            if (tab.equals(notificationsTab)) {
                try {
                    NotificationsTab notTab = (NotificationsTab) fragmentNotificationsTab;
                    notTab.initialize(getApplicationContext());
                }
                catch (Exception e) {
                    Log.e(TAG, "Failed to refresh notifications", e);
                }
            }
            actionBar.selectTab(notificationsTab);
        }
    }

    // Register broadcast receiver
    private void registerReceiver()
    {
        if (!isReceiverRegistered)
        {
            IntentFilter filter = new IntentFilter("com.calsavik.bentenandroidapp.LOCAL_BROADCAST");
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    // Unregister broadcast receiver
    private void unregisterReceiver()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        isReceiverRegistered = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        unregisterReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    // Google Play Service check
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    // This function takes registration info, perform validations and
    // starts the registration intent service
    public void registerDevice(View view) {
        try {
            if (!checkPlayServices()) {
                throw new Exception("Google Play Services Not Available!");
            }

            // setup intent for BentenRegistrationIntentService
            Intent intent = new Intent(this, BentenRegistrationIntentService.class);
            intent.putExtra("REGISTRATION_TYPE", "INITIAL_REGISTRATION");

            // Get first name
            EditText fstName = findViewById(R.id.editTxtFirstName);
            String strFstName = fstName.getText().toString();
            if (strFstName.isEmpty()) {
                // TODO: Display error to the user
                return;
            }
            intent.putExtra("first_name", strFstName);

            // Get last name
            EditText lastName = findViewById(R.id.editTxtLastName);
            String strLastName = lastName.getText().toString();
            if (strLastName.isEmpty()) {
                // TODO: Display error to the user
                return;
            }
            intent.putExtra("last_name", strLastName);

            // Get email address
            EditText e_mail = findViewById(R.id.editTxtEMail);
            String strEmail = e_mail.getText().toString();
            if (strEmail.isEmpty()) {
                // TODO: Display error to the user
                return;
            }
            intent.putExtra("user_name", strEmail);

            // get phone number
            EditText phoneNumber = findViewById(R.id.editTxtPhoneNumber);
            String strPhoneNumber = phoneNumber.getText().toString();
            if (strPhoneNumber.isEmpty()) {
                // TODO: Display error to the user
                return;
            }
            intent.putExtra("phone_number", strPhoneNumber);

            //get device name
            EditText devName = findViewById(R.id.editTxtDeviceName);
            String strDeviceName = devName.getText().toString();
            if (strDeviceName.isEmpty()) {
                // TODO: Display error to the user
                return;
            }
            intent.putExtra("device_name", strDeviceName);

            // start registration intent service
            startService(intent);
        }
        catch (Exception e) {
            Log.e("registerDevice", e.getMessage());
        }
    }

    // This function is called when the user clicks on allow button
    public void allow_click(View view) {
        try {
            processUserResponse("ALLOW");
        }
        catch(Exception e) {
            Log.e("processAllowResponse", e.getMessage());
        }
    }

    // This function is called when the user clicks on reject button
    public void reject_click(View view) {
        try {
            processUserResponse("REJECT");
        }
        catch(Exception e) {
            Log.e("processRejectResponse", e.getMessage());
        }
    }

    // This function is called when the user clicks on ignore button
    public void ignore_click(View view) {
        try {
            processUserResponse("IGNORE");
        }
        catch(Exception e) {
            Log.e("processIgnoreReponse", e.getMessage());
        }
    }

    // This function is called when the user clicks on ignore button
    public void ignore_click1(View view) {
        try {
            processUserResponse("IGNORE");
        }
        catch(Exception e) {
            Log.e("processIgnoreReponse", e.getMessage());
        }
    }

    // This function hands the user response for the next notification
    // to the notification intent service
    private void processUserResponse(String response) throws Exception {
        try {
            if (!checkPlayServices()) {
                throw new Exception("Google Play Services Not Available!");
            }

            // get the next notification
            DBHelper dbHelper = new DBHelper(getApplicationContext());
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            NotificationInfo ni = NotificationInfo.getNextNotification(db);
            dbHelper.close();
            if (ni != null) {
                BentenNotificationIntentService.startActionUserResponse(getApplicationContext(), ni, response);
            }
        }
        catch (Exception e) {
            Log.d(TAG, "Failed to process response: " + response, e);
            throw e;
        }
    }

    // This function performs initialization
    private void initialize() {
        boolean isDeviceRegistered = false;

        //get action bar
        ActionBar actionBar = getSupportActionBar();

        // check if device is registered
        // if NOT registered then show registration tab
        // else show notifications tab
        try {
            Context context = getApplicationContext();
            isDeviceRegistered = BentenUtil.isDeviceRegistered(context);
        }
        catch (Exception e) {
            Log.e("Initialization", e.getMessage());
        }

        if (!isDeviceRegistered) {
            actionBar.selectTab(registerTab);
        }
        else {
            actionBar.selectTab(notificationsTab);
        }
    }
}
