// Stand-in for the Google sign-in's credential (google-api-client-android asks Play services' account service for
// OAuth tokens, which the app's host can't have): it signs each Drive request for the selected account with the
// token that the sign-in stand-in grants, "Bearer signed-in:<account name>".
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public final class GoogleAccountCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    public void setSelectedAccount(Account account) {
        selectedAccount = account;
    }

    @Override
    public void initialize(HttpRequest request) {
        if (selectedAccount != null) {
            request.getHeaders().setAuthorization("Bearer signed-in:" + selectedAccount.name);
        }
    }
}
