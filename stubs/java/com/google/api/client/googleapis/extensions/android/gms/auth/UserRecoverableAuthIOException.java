// Stand-in for the Google sign-in's credential (see GoogleAccountCredential): an authorisation that the person has
// to grant again.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    public UserRecoverableAuthIOException(String message) {
        super(message);
    }
}
