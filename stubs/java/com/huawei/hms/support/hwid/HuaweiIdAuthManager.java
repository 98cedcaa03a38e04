// Stand-in for Huawei ID (HMS Account Kit, a sign-in service; not served from Maven Central): the members the app
// calls. HuaweiIdSignInActivity signs in the phone's Huawei ID and the account is kept in the app's preferences.
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public final class HuaweiIdAuthManager {
    static final String PREFERENCES = "huawei_id_stand_in";
    static final String EXTRA_NAME = "display_name";

    private HuaweiIdAuthManager() {}

    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(context.getApplicationContext());
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_NAME);
        return name == null ? Task.failed(new IllegalStateException("Not signed in")) : Task.succeeded(new AuthHuaweiId(name));
    }
}
