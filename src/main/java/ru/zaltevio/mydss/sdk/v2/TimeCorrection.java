package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class TimeCorrection implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A key to get time correction value from {@link #prefs}.
     */
    private static final String CORRECTION_KEY = "timeCorrectionSeconds";

    /**
     * A source where time correction in seconds is stored.
     */
    private final SharedPreferences prefs;

    /**
     * An object to be locked to prevent using {@link #prefs} in different threads.
     */
    private final Object lock = new Object();

    /**
     * To prevent asking shared preferences each time a value is needed.
     */
    private Integer cachedCorrection;

    protected TimeCorrection(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Get current time corrected.
     * @return time in milliseconds since the Epoch.
     */
    protected long getCorrectedTime() {
        return System.currentTimeMillis()
                + 1000L * getCorrectionSeconds();
    }

    /**
     * Set time correction in seconds.
     * @param correctionSeconds correction to be set.
     */
    protected void setCorrectionSeconds(int correctionSeconds) {
        synchronized (lock) {
            prefs.edit()
                    .putInt(CORRECTION_KEY, correctionSeconds)
                    .apply();
            cachedCorrection = null;
        }
    }

    /**
     * Get time correction in seconds.
     * @return time correction in seconds.
     */
    protected int getCorrectionSeconds() {

        synchronized (lock) {

            if (cachedCorrection == null) {
                try {
                    cachedCorrection = prefs.getInt(CORRECTION_KEY, 0);
                } catch (ClassCastException e) {
                    //noinspection ConstantConditions
                    cachedCorrection =  Integer.valueOf(prefs.getString( CORRECTION_KEY, "0"));
                }
            }

            return cachedCorrection;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key means the preferences were cleared
        if (key == null || key.equals(CORRECTION_KEY))
            synchronized (lock) {
                cachedCorrection = null;
            }
    }
}
