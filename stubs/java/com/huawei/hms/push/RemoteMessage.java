// Stand-in for Huawei Push Kit's RemoteMessage (com.huawei.hms:push, not served): a received push message and its
// data payload (data messages only: no notification part), with the members the app calls.
package com.huawei.hms.push;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    /** The message as the service receives it: its data keys with string values. */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
    }

    public Map<String, String> getDataOfMap() {
        return Collections.unmodifiableMap(data);
    }

    /** The notification part shown by the system; these messages carry data only. */
    public Notification getNotification() {
        return null;
    }

    /** A message's notification part: its texts and the names of their string resources. */
    public static class Notification {
        public String getTitle() { return null; }
        public String getBody() { return null; }
        public String getTitleLocalizationKey() { return null; }
        public String getBodyLocalizationKey() { return null; }
    }
}
