/*
 * Checks BentenService's V1 device registration against the web service from AppHost: the form
 * fields it sends, and a failure raised before any request goes out.
 */
package com.calsavik.bentenandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.StubWebService;

@RunWith(RobolectricTestRunner.class)
public class BentenServiceTest {

    @Test
    public void v1RegisterDevicePostsTheFieldsFormEncoded() throws Exception {
        StubWebService webService = AppHost.webService();
        JSONObject fields = new JSONObject().put("email", "v1+form@example.com").put("device_name", "Old & new phone");

        new BentenService("V1").getInstance().registerDevice("S0", fields);
        // The values survive only if the body was URL-encoded, because the server splits pairs on
        // '&' and decodes '+' as a space; an unencoded '&' in the name or '+' in the email would
        // not survive.
        JSONObject kept = webService.devices().values().stream()
                .filter(device -> "v1+form@example.com".equals(device.optString("email"))).findFirst().get();
        assertEquals("Old & new phone", kept.getString("device_name"));
    }

    @Test
    public void v1RegisterDeviceReportsAFailedRegistration() throws Exception {
        StubWebService webService = AppHost.webService();
        int requestsBefore = webService.requestCount();

        assertThrows(Exception.class, () -> new BentenService("V1").getInstance().registerDevice("S0", new JSONObject()));
        // The unchanged count shows that the empty fields were refused before any HTTP request.
        assertEquals(requestsBefore, webService.requestCount());
    }
}
