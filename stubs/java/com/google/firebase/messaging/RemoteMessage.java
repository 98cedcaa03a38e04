// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging, not served from Maven Central): a received
// push message and its data payload, with the members the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    /** The message as the service receives it: its data keys with string values (FCM's own "google." keys left out). */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
