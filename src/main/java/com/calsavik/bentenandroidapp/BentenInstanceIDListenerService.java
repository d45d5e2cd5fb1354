package com.calsavik.bentenandroidapp;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class BentenInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "BentenInstanceIDLS";

    @Override
    public void onTokenRefresh() {

        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, BentenRegistrationIntentService.class) ;
        intent.putExtra("REGISTRATION_TYPE", "REFRESH_TOKEN") ;
        startService(intent);
    }
}
