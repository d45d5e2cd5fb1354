package com.calsavik.bentenandroidapp;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives the app's GCM messages and hands each one to BentenNotificationIntentService.
 */
public class BentenGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        BentenNotificationIntentService.startActionGCM(this, from, data);
    }
}
