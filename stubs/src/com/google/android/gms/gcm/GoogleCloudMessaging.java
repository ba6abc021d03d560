/*
 * Stand-in for the push messaging client (Google Cloud Messaging), which no registry serves here.
 * Not the real client: register hands out a registration id made from the app's package and the
 * sender ids it is given, and nothing is sent anywhere. A pushed message is the broadcast the
 * service would send (action com.google.android.c2dm.intent.RECEIVE, the text under "message");
 * the start command or a test sends it in the service's place.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        String given = context.getPackageName() + "/" + TextUtils.join(",", senderIds);
        return UUID.nameUUIDFromBytes(given.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
