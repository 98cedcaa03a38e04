// Stand-in for the GOST CSP library's internal settings (the maker's library is not served): the application context
// that CSPConfig.init was given.
package ru.ZalteVio.JCSP;

import android.content.Context;

public final class CSPInternalConfig {
    static Context context;

    public static Context getApplicationContext() {
        return context;
    }
}
