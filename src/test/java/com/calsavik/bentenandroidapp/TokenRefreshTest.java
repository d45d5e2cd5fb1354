/*
 * Checks token refresh: the app's InstanceID listener service is started as the host would start
 * it, and a registered device's new token must reach both the server and the database.
 */
package com.calsavik.bentenandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.StubWebService;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    /** The host tells the app's instance ID listener that its token must be refreshed. */
    static void refreshToken() throws Exception {
        // The InstanceIDListenerService base class calls onTokenRefresh on start, and running the
        // started services afterwards finishes the work that call started.
        Robolectric.buildService(BentenInstanceIDListenerService.class).create().startCommand(0, 1);
        AppHost.runStartedServices();
    }

    @Test
    public void aRefreshSendsAndStoresTheNewToken() throws Exception {
        StubWebService webService = AppHost.webService();
        MainActivityTest.register();
        String oldToken = MainActivityTest.storedDevice().getDeviceToken();

        refreshToken();
        DeviceInfo di = MainActivityTest.storedDevice();
        // InstanceID adds a random UUID to each token, so a new fetch differs from the stored
        // token.
        assertNotEquals(oldToken, di.getDeviceToken());
        assertEquals(di.getDeviceToken(), webService.devices().get(di.getDeviceId()).getString("token"));
    }

    @Test
    public void anUnregisteredDeviceSendsNothing() throws Exception {
        StubWebService webService = AppHost.webService();
        int requests = webService.requestCount();
        refreshToken();
        // With no device stored, the refresh makes no request at all.
        assertEquals(requests, webService.requestCount());
    }
}
