// Stand-in for the GOST CSP's settings store on Android (the maker's library is not served): the CSP's settings, such as
// Enable_revocation_default, kept in the app's shared preferences.
package ru.ZalteVio.JCP.tools.pref_store;

import android.content.Context;

public final class AndroidPrefStore {
    private final Context context;

    public AndroidPrefStore(Context context) {
        this.context = context;
    }

    public void putBoolean(String key, boolean value) {
        context.getSharedPreferences("ru.ZalteVio.JCP.prefs", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
