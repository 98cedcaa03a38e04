// Stand-in for Huawei AppGallery Connect's options (agconnect-core, not served): the app's AGConnect settings, which
// come from the agconnect-services.json that the app would ship; this app ships none, so no value is set.
package com.huawei.agconnect;

import android.content.Context;

public final class AGConnectOptionsBuilder {
    public AGConnectOptions build(Context context) {
        return new AGConnectOptions();
    }

    public static final class AGConnectOptions {
        public String getString(String key) {
            return null;
        }
    }
}
