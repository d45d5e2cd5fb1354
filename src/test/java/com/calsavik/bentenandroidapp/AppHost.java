package com.calsavik.bentenandroidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;

import webservice.StubWebService;

/**
 * Does the part of Android and of the servers: the web-service stand-in on 127.0.0.1, the start
 * of the services the app started and the delivery of its local broadcasts.
 */
public class AppHost {
    private static StubWebService webService;

    /** The web-service stand-in, started once, with the app's service URLs pointed at it. */
    public static synchronized StubWebService webService() throws IOException {
        if (webService == null) {
            webService = new StubWebService(0);
            webService.setAsServiceUrls();
        }
        return webService;
    }

    /** Runs each service the app started, as Android does, then idles the main looper. */
    public static void runStartedServices() throws ClassNotFoundException {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
