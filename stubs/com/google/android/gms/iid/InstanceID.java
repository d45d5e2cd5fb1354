/*
 * Stand-in for Google Play services' InstanceID (play-services-iid is not served, and no Play
 * services app runs under Robolectric): each getToken gives a new token made from the sender id
 * and a random part.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return authorizedEntity + ":" + scope + ":" + UUID.randomUUID();
    }
}
