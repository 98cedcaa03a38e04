// Stand-in for Google sign-in (see GoogleSignIn): the sign-in screen. It signs in the phone's first Google account
// (AccountManager, type com.google), or "user@localhost" on a phone without one, and answers with its email.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        String email = accounts.length > 0 ? accounts[0].name : "user@localhost";
        getSharedPreferences(GoogleSignIn.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(GoogleSignIn.EXTRA_EMAIL, email).apply();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
        finish();
    }
}
