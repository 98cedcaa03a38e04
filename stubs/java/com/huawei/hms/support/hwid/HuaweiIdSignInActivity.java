// Stand-in for Huawei ID (HMS Account Kit, a sign-in service; not served from Maven Central): the members the app
// calls. HuaweiIdSignInActivity signs in the phone's Huawei ID and the account is kept in the app's preferences.
// The sign-in screen: it signs in the phone's first Huawei ID (AccountManager, type com.huawei.hwid), or
// "user@localhost" on a phone without one, and answers with its name.
package com.huawei.hms.support.hwid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class HuaweiIdSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.huawei.hwid");
        String name = accounts.length > 0 ? accounts[0].name : "user@localhost";
        getSharedPreferences(HuaweiIdAuthManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HuaweiIdAuthManager.EXTRA_NAME, name).apply();
        setResult(RESULT_OK, new Intent().putExtra(HuaweiIdAuthManager.EXTRA_NAME, name));
        finish();
    }
}
