/*
 * Drives MainActivity through registration under Robolectric: the tabs of a fresh install, the
 * Register fields sent to the web service from AppHost and saved in benten.db, and the locked
 * Register tab once a device is stored. NotificationsTest and TokenRefreshTest reuse the static
 * helpers start, register and storedDevice.
 */
package com.calsavik.bentenandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import webservice.StubWebService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Parallel to VALUES, because VALUES[i] is typed into FIELDS[i], so both arrays must keep the
     * same order and length.
     */
    private static final int[] FIELDS = {R.id.editTxtFirstName, R.id.editTxtLastName, R.id.editTxtEMail,
            R.id.editTxtPhoneNumber, R.id.editTxtDeviceName};
    private static final String[] VALUES = {"Ada", "Lovelace", "ada@example.com", "5550100", "Ada's phone"};

    static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its tabs and
        // first fragment exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String selectedTab(MainActivity activity) {
        return activity.getSupportActionBar().getSelectedTab().getText().toString();
    }

    /** Fills the Register tab's fields, clicks Register and lets the started service run. */
    static MainActivity register() throws Exception {
        MainActivity activity = start();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        activity.findViewById(R.id.buttonRegister).performClick();
        // The click only starts the registration service, and running it here sends the device and
        // saves it before the caller asserts.
        AppHost.runStartedServices();
        return activity;
    }

    /** The device stored in benten.db. */
    static DeviceInfo storedDevice() throws Exception {
        UserInfo ui = new UserInfo();
        ui.load(NotificationsTest.db());
        return ui.getDeviceInfo();
    }

    @Test
    public void freshInstallOpensOnRegisterTabAndHelpShowsItsText() {
        MainActivity activity = start();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(3, actionBar.getTabCount());
        assertEquals("Register", selectedTab(activity));
        assertEquals("Notifications", actionBar.getTabAt(1).getText());
        for (int field : FIELDS) {
            assertTrue(activity.findViewById(field).isEnabled());
        }
        assertTrue(activity.findViewById(R.id.buttonRegister).isEnabled());

        actionBar.selectTab(actionBar.getTabAt(2));
        // Idling the main looper runs the tab change's fragment transaction before the help view
        // is looked up.
        AppHost.idle();
        assertEquals(activity.getString(R.string.help_text),
                ((TextView) activity.findViewById(R.id.helpTxtView)).getText().toString());
        // The result is null because the Register fragment was removed from the container when its
        // tab was unselected.
        assertNull(activity.findViewById(R.id.buttonRegister));
    }

    @Test
    public void registerSendsTheDeviceSavesItAndSelectsNotifications() throws Exception {
        // Started first so that the app's service URLs point at this server before register sends
        // anything.
        StubWebService webService = AppHost.webService();
        MainActivity activity = register();

        assertEquals("Notifications", selectedTab(activity));
        UserInfo ui = new UserInfo();
        ui.load(new DBHelper(activity).getReadableDatabase());
        assertEquals("ada@example.com", ui.getUserName());
        assertEquals("Lovelace", ui.getLastName());
        DeviceInfo di = ui.getDeviceInfo();
        assertEquals("Ada's phone", di.getDeviceName());
        JSONObject sent = webService.devices().get(di.getDeviceId());
        assertEquals("ada@example.com", sent.getString("email"));
        assertEquals("5550100", sent.getString("phone_number"));
        assertEquals(di.getDeviceUUID(), sent.getString("UUID"));
        assertEquals(di.getDeviceToken(), sent.getString("token"));
        // The token begins with the sender id because InstanceID builds each token from the
        // requested entity, then the scope, then a random part.
        assertTrue(di.getDeviceToken().startsWith(activity.getString(R.string.gcm_defaultSenderId)));
    }

    @Test
    public void anEmptyFieldStartsNothing() throws Exception {
        MainActivity activity = start();
        // Stops one field short, leaving the device name empty.
        for (int i = 0; i < FIELDS.length - 1; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        activity.findViewById(R.id.buttonRegister).performClick();
        // No service was started at all, so the activity itself caught the empty field.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(BentenUtil.isDeviceRegistered(activity));
    }

    @Test
    public void aRefusedRegistrationSavesNothing() throws Exception {
        String serviceUrl = BentenAPIV2.SERVICE_URL;
        // Prefixes every V2 path with /unknown, which matches no route, so the server answers each
        // request with 404.
        BentenAPIV2.SERVICE_URL = AppHost.webService().v2Url() + "/unknown";
        List<Intent> broadcasts = new ArrayList<>();
        // Collects the app's local broadcasts so that the result it reports can be checked.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(BentenUtil.BENTEN_LOCAL_BROADCAST));
        try {
            MainActivity activity = register();
            assertEquals(BentenUtil.FAILURE, broadcasts.get(0).getStringExtra(BentenUtil.RESULT));
            assertFalse(BentenUtil.isDeviceRegistered(activity));
        } finally {
            // SERVICE_URL is static, so it is put back even when an assertion fails.
            BentenAPIV2.SERVICE_URL = serviceUrl;
        }
    }

    @Test
    public void onceRegisteredItOpensOnNotificationsAndShowsTheStoredDetailsLocked() throws Exception {
        AppHost.webService();
        register();

        // A second activity, started after register, finds the stored device and opens on
        // Notifications instead of Register.
        MainActivity activity = start();
        assertEquals("Notifications", selectedTab(activity));
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.selectTab(actionBar.getTabAt(0));
        // Idles so that the Register fragment is added before its fields are read.
        AppHost.idle();
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = activity.findViewById(FIELDS[i]);
            assertEquals(VALUES[i], field.getText().toString());
            assertFalse(field.isEnabled());
        }
        assertFalse(activity.findViewById(R.id.buttonRegister).isEnabled());
    }
}
