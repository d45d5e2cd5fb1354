/*
 * Follows a push through the app: a message intent started at BentenGcmListenerService, the
 * notification service it starts, which stores the notification in benten.db, and MainActivity,
 * which shows the oldest pending one with Yes, No and Ignore buttons. Answers are checked on the
 * web service from AppHost, through its kept confirm responses and request count, and on the
 * database through NotificationInfo. push and click run the started services, so each step
 * finishes before the asserts.
 */
package com.calsavik.bentenandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import webservice.StubWebService;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The display text expected for the push that pushDeviceRegistration sends: the type's title,
     * then one line per field.
     */
    private static final String DEVICE_REGISTRATION_TEXT = "Device Registration Confirmation Request\n"
            + "Username: bob@example.com\nFirst Name: Bob\nLast Name: Smith\nDevice Name: Bob's tablet";

    /** Delivers a GCM message to the app's listener service as the host does. */
    static void push(String id, String type, String... fields) throws Exception {
        // The GcmListenerService base class reads the sender from the "from" extra and passes the
        // other extras on as the message data.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "100000000001");
        intent.putExtra(BentenUtil.JS_NOTIFICATION_ID, id);
        intent.putExtra(BentenUtil.JS_NOTIFICATION_TYPE, type);
        // fields must come as key, value pairs; an odd count makes fields[i + 1] run past the end.
        for (int i = 0; i < fields.length; i += 2) {
            intent.putExtra(fields[i], fields[i + 1]);
        }
        // Starting the listener only queues the notification service, and runStartedServices then
        // runs it, so the notification is stored and shown before push returns.
        Robolectric.buildService(BentenGcmListenerService.class, intent).create().startCommand(0, 1);
        AppHost.runStartedServices();
    }

    static void pushDeviceRegistration(String id) throws Exception {
        push(id, BentenUtil.CONFIRM_DEVICE_REGISTRATION, BentenUtil.JS_CONFIRM_DEVICE_USERNAME, "bob@example.com",
                BentenUtil.JS_CONFIRM_DEVICE_FIRSTNAME, "Bob", BentenUtil.JS_CONFIRM_DEVICE_LASTNAME, "Smith",
                BentenUtil.JS_CONFIRM_DEVICE_NAME, "Bob's tablet");
    }

    static String shown(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.notificationTxtView)).getText().toString();
    }

    static void click(MainActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        AppHost.runStartedServices();
    }

    static boolean buttonsEnabled(MainActivity activity) {
        // The three answer buttons must all be enabled or all be disabled, and that one state is
        // returned.
        boolean yes = activity.findViewById(R.id.yesButton).isEnabled();
        assertEquals(yes, activity.findViewById(R.id.noButton).isEnabled());
        assertEquals(yes, activity.findViewById(R.id.ignoreButton).isEnabled());
        return yes;
    }

    static SQLiteDatabase db() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    @Test
    public void aPushIsStoredAndShownOnTheNotificationsTab() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The activity is started first so that it is on screen when the notification arrives.
        pushDeviceRegistration("N1");

        assertEquals("Notifications", MainActivityTest.selectedTab(activity));
        // The shown text is a count header and a prompt, followed by the display text of the
        // oldest pending notification.
        assertEquals("1 Notifications Pending\n\nPlease respond to ...\n\n" + DEVICE_REGISTRATION_TEXT, shown(activity));
        assertTrue(buttonsEnabled(activity));
        NotificationInfo stored = NotificationInfo.load(db(), "N1");
        assertEquals(BentenUtil.CONFIRM_DEVICE_REGISTRATION, stored.getNotificationType());
        assertEquals(DEVICE_REGISTRATION_TEXT, stored.getNotificationText());
    }

    @Test
    public void eachTypeHasItsDisplayText() {
        // Calls getDisplayText directly on hand-made intents, so no service, database or activity
        // takes part; the Transaction line keeps its space before the colon.
        Intent admin = new Intent().putExtra(BentenUtil.JS_NOTIFICATION_TYPE, BentenUtil.CONFIRM_ADMIN_DEVICE)
                .putExtra(BentenUtil.JS_ADMIN_DEVICE_USERNAME, "root@example.com")
                .putExtra(BentenUtil.JS_ADMIN_DEVICE_FIRSTNAME, "Ro").putExtra(BentenUtil.JS_ADMIN_DEVICE_LASTNAME, "Ot")
                .putExtra(BentenUtil.JS_ADMIN_DEVICE_NAME, "desk");
        assertEquals("Confirm Admin Device Request\nUsername: root@example.com\nFirst Name: Ro\nLast Name: Ot\n"
                + "Device Name: desk", BentenUtil.getDisplayText(admin));
        Intent login = new Intent().putExtra(BentenUtil.JS_NOTIFICATION_TYPE, BentenUtil.LOGIN_REQUEST)
                .putExtra(BentenUtil.JS_LOGIN_USERNAME, "bob").putExtra(BentenUtil.JS_MERCHANT_WEBSITE, "shop.example");
        assertEquals("Login Confirmation Request\nUsername: bob\nWebsite: shop.example", BentenUtil.getDisplayText(login));
        Intent card = new Intent().putExtra(BentenUtil.JS_NOTIFICATION_TYPE, BentenUtil.CC_TRANSACTION)
                .putExtra(BentenUtil.JS_MERCHANT_WEBSITE, "shop.example")
                .putExtra(BentenUtil.JS_TRANSACTION_DESC, "Books").putExtra(BentenUtil.JS_TRANSACTION_AMT, "12.50");
        assertEquals("Credit Card Transaction Confirmation Request\nWebsite: shop.example\nTransaction : Books\n"
                + "Amount: 12.50", BentenUtil.getDisplayText(card));
    }

    @Test
    public void aPushOfAnUnknownTypeIsStoredButNotDisplayed() throws Exception {
        MainActivity activity = MainActivityTest.start();
        push("N7", "FRIEND_REQUEST");

        // A push of an unknown type is still stored, with a fixed text in place of a display text.
        assertEquals("Invalid request!!!", NotificationInfo.load(db(), "N7").getNotificationText());
        assertEquals("Notifications", MainActivityTest.selectedTab(activity));
        // The tab still switches to Notifications, but nothing is shown and the buttons stay
        // disabled, so the notification cannot be answered from the screen.
        assertEquals("", shown(activity));
        assertFalse(buttonsEnabled(activity));
    }

    @Test
    public void allowAndRejectAnswerTheOldestAndShowTheNext() throws Exception {
        StubWebService webService = AppHost.webService();
        // Registering first gives a session and a device that the server knows, and the server
        // refuses a confirm for an unknown device with 404.
        MainActivity activity = MainActivityTest.register();
        String deviceId = MainActivityTest.storedDevice().getDeviceId();
        pushDeviceRegistration("N1");
        Thread.sleep(1100); // notifications are ordered by their timestamp, to the second
        push("N2", BentenUtil.CONFIRM_ADMIN_DEVICE, BentenUtil.JS_ADMIN_DEVICE_USERNAME, "root@example.com");
        // With two notifications pending, the header counts both and shows the older one, N1.
        assertTrue(shown(activity).startsWith("2 Notifications Pending\n\nPlease respond to ...\n\nDevice Registration"));

        click(activity, R.id.yesButton);
        // responses() returns the server's own live list, so it already holds this answer, and
        // answers from later clicks are added to it.
        List<JSONObject> responses = webService.responses();
        JSONObject allowed = responses.get(responses.size() - 1);
        assertEquals("N1", allowed.getString("notification_id"));
        assertEquals("ALLOW", allowed.getString("user_response"));
        assertEquals(deviceId, allowed.getString("benten_device_id"));
        assertTrue(allowed.getLong("passcode") >= 0);
        // The server records under "confirm" the endpoint each answer came to; a
        // device-registration notification goes to the register confirm path.
        assertEquals("PUT /v2/devices/register/confirm/", allowed.getString("confirm"));
        assertTrue(shown(activity).startsWith("1 Notifications Pending\n\nPlease respond to ...\n\nConfirm Admin Device"));

        click(activity, R.id.noButton);
        // This is the same live list, so its last entry is now the answer to N2.
        JSONObject rejected = responses.get(responses.size() - 1);
        assertEquals("N2", rejected.getString("notification_id"));
        assertEquals("REJECT", rejected.getString("user_response"));
        // An admin-device notification is answered at the admin confirm path, and the No button
        // sends REJECT.
        assertEquals("PUT /v2/devices/admin/confirm/", rejected.getString("confirm"));
        assertEquals("Ready to receive Notifications", shown(activity));
        assertFalse(buttonsEnabled(activity));
        assertEquals(0, NotificationInfo.pendingNotifications(db()));
    }

    @Test
    public void ignoreDeletesTheNotificationAndSendsNothing() throws Exception {
        StubWebService webService = AppHost.webService();
        MainActivity activity = MainActivityTest.start();
        pushDeviceRegistration("N1");
        // Counted after the push, so only the Ignore click could change it.
        int requests = webService.requestCount();

        click(activity, R.id.ignoreButton);
        assertEquals(requests, webService.requestCount());
        assertEquals(0, NotificationInfo.pendingNotifications(db()));
        assertEquals("Ready to receive Notifications", shown(activity));
    }

    @Test
    public void withNothingPendingAnAnswerStartsNothing() {
        MainActivity activity = MainActivityTest.start();
        // With nothing pending on a fresh start, the Yes handler is called directly with a null
        // view.
        activity.allow_click(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aRefusedOrUnsupportedAnswerKeepsTheNotification() throws Exception {
        StubWebService webService = AppHost.webService();
        // Stores a user whose device id the server never issued, so every confirm the app sends
        // for it is refused.
        UserInfo unknown = new UserInfo();
        unknown.setUserName("eve@example.com");
        unknown.setFirstName("Eve");
        unknown.setLastName("Doe");
        unknown.setPhoneNumber("5550199");
        DeviceInfo di = new DeviceInfo();
        di.setDeviceId("D-unknown");
        di.setDeviceUUID("7f0c3c5e-2b1a-4d8e-9a61-0c2f4d5e6a7b");
        di.setDeviceToken("token");
        di.setDeviceName("Eve's phone");
        unknown.setDeviceInfo(di);
        unknown.save(new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase());
        MainActivity activity = MainActivityTest.start();
        pushDeviceRegistration("N1");
        int responses = webService.responses().size();

        click(activity, R.id.yesButton);
        // A refused answer leaves the notification pending.
        assertEquals(1, NotificationInfo.pendingNotifications(db()));

        click(activity, R.id.ignoreButton);
        push("N2", BentenUtil.LOGIN_REQUEST, BentenUtil.JS_LOGIN_USERNAME, "eve");
        click(activity, R.id.yesButton);
        // N2 is still next after Yes, so answering a login request removed nothing.
        assertEquals("N2", NotificationInfo.getNextNotification(db()).getNotificationId());
        // The unchanged count shows the server kept no confirm response for either answer.
        assertEquals(responses, webService.responses().size());
    }
}
