// Stand-in for Huawei ID (HMS Account Kit, a sign-in service; not served from Maven Central): the members the app
// calls. HuaweiIdSignInActivity signs in the phone's Huawei ID and the account is kept in the app's preferences.
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public final class HuaweiIdAuthService {
    private final Context context;

    HuaweiIdAuthService(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, HuaweiIdSignInActivity.class);
    }

    /** The account signed in before, without a screen. */
    public Task<AuthHuaweiId> silentSignIn() {
        String name = context.getSharedPreferences(HuaweiIdAuthManager.PREFERENCES, Context.MODE_PRIVATE)
                .getString(HuaweiIdAuthManager.EXTRA_NAME, null);
        return name == null ? Task.failed(new IllegalStateException("Not signed in")) : Task.succeeded(new AuthHuaweiId(name));
    }
}
