// Stand-in for Huawei Push Kit's HmsMessageService (com.huawei.hms:push, not served): the service the push kit
// hands received messages and new tokens to; here a plain Service whose callbacks do nothing until overridden.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
