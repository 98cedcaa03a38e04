// Stand-in for the Rutoken PC/SC bridge (Aktiv's Rutoken SDK, not served): the NFC token's reader service, which
// takes the app's context; no token is ever present here.
package ru.rutoken.rtpcsc;

import android.content.Context;

public final class RtPcsc {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
