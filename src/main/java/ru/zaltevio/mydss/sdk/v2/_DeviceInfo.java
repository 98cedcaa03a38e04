/*
 * Collects a snapshot of device and app descriptors (manufacturer, model, OS release, raw time
 * zone offset, locale, app version name and package name) into one lazily created, process-wide
 * instance. The constructor takes its context from _MyDssCore.getContext() and then builds the
 * Device and App holders, which call back into this class's private readers. Those values are
 * captured once, so later locale or time zone changes are only picked up after reset() drops the
 * instance and getInstance() builds a new one. The context field can be swapped by
 * _MyDssCore.setContext; only getLanguage2 reads it again after construction.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

final class _DeviceInfo {

    /**
     * Must be non-null when the instance is built, because readPackageName dereferences it without
     * a check; the locale readers tolerate null and fall back to an empty string.
     */
    protected Context context;
    private final Device device;
    private final App app;
    /**
     * Shared singleton. It is created on first getInstance() and cleared by reset(), which
     * _MyDssCore.destroy() calls; the lint suppression is needed because the instance holds a
     * Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static _DeviceInfo instance = null;

    /**
     * Turns null into "" and strips surrounding whitespace, so every string getter built on it
     * returns a non-null value.
     */
    private String trimToEmpty(String input) {
        return input != null ? input.trim() : "";
    }

    /**
     * Only drops the reference, so the next getInstance() reads all values again with whatever
     * context the core holds at that moment.
     */
    protected static void reset() {
        instance = null;
    }

    /**
     * Parses lines shaped "key: value" by splitting on a colon followed by whitespace;
     * "BogoMIPS\t: 38.40" gives key "BogoMIPS" and value "38.40". A line with nothing after the
     * colon splits into one part and is skipped. A repeated key, as in per-core sections, keeps
     * the last value. On an IOException whatever was read so far is returned.
     */
    private HashMap<String, String> readCpuInfo() {
        HashMap<String, String> cpuInfoMap = new HashMap<>();
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                String[] data = nextLine.split(":\\s+");
                if (data.length > 1) {
                    cpuInfoMap.put(data[0].trim(), data[1]);
                }
            }
            bufferedReader.close();
        }
        catch (IOException ioException) {
            AppLogger.logErrorException("DeviceInfo", "Caught exception getting CPU info", ioException);
        }

        return cpuInfoMap;
    }

    private String getLocaleName() {
        String localeName = null;
        if (context != null) {
            // Uses the first locale of the current configuration and formats it as
            // language_country, so English in the US gives "en_US", and a locale with no country
            // gives "en_".
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            localeName = String.format("%1$s_%2$s", locale.getLanguage(), locale.getCountry());
        }

        return trimToEmpty(localeName);
    }

    protected static class Device {
        private long timeZoneUtcOffset;
        private String fullLocale;
        private String manufacturer;
        private String model;
        private String osVersion;

        protected String getFullLocale() {
            return fullLocale;
        }

        @SuppressWarnings("WeakerAccess")
        protected String getManufacturer() {
            return manufacturer;
        }

        protected String getModel() {
            return model;
        }

        @SuppressWarnings("WeakerAccess")
        protected String getOsVersion() {
            return osVersion;
        }

        @SuppressWarnings("WeakerAccess")
        protected long getTimeZoneUTCOffset() {
            return timeZoneUtcOffset;
        }

        /**
         * Fields are filled in the order shown, and any exception is only logged. If a step
         * throws, the fields after it keep their defaults (null strings, 0 offset) instead of
         * failing construction.
         */
        private Device(_DeviceInfo deviceInfo) {
            try {
                manufacturer = deviceInfo.getManufacturer2();
                model = deviceInfo.getModel2();
                osVersion = deviceInfo.getOsVersion2();
                timeZoneUtcOffset = deviceInfo.getRawTimeZoneOffset();
                fullLocale = deviceInfo.getLocaleName();
                HashMap<String, String> processorInfoMap = deviceInfo.readCpuInfo();
                for (String key : processorInfoMap.keySet()) {
                    String value = processorInfoMap.get(key);
                }
            }
            catch (Exception exception) {
                AppLogger.logWarn("DeviceInfo", "Caught exception when collecting device info");
            }
        }
    }

    protected static class App {
        private final String appVersionName;
        private final String packageName;

        @SuppressWarnings("WeakerAccess")
        protected String getAppVersionName() {
            return appVersionName;
        }

        @SuppressWarnings("WeakerAccess")
        protected String getPackageName() {
            return packageName;
        }

        /**
         * Unlike Device this has no catch, so an exception from readPackageName propagates out of
         * the _DeviceInfo constructor and getInstance().
         */
        private App(_DeviceInfo deviceInfo) {
            appVersionName = deviceInfo.getAppVersionName2();
            packageName = deviceInfo.readPackageName();
        }
    }

    /**
     * The context must be assigned before Device and App are built, because both read it through
     * the private helpers during their construction.
     */
    protected _DeviceInfo() {
        this.context = _MyDssCore.getContext();
        this.device = new Device(this);
        this.app = new App(this);
    }

    /**
     * Lazily creates the instance without synchronization.
     */
    protected static _DeviceInfo getInstance() {
        if (instance == null) {
            instance = new _DeviceInfo();
        }
        return instance;
    }

    private String getManufacturer2() {
        return trimToEmpty(Build.MANUFACTURER);
    }

    private String getModel2() {
        return trimToEmpty(Build.MODEL);
    }

    @SuppressWarnings("WeakerAccess")
    protected String getOsVersion2() {
        return trimToEmpty(Build.VERSION.RELEASE);
    }

    @SuppressWarnings("WeakerAccess")
    protected long getRawTimeZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        // Raw offset in milliseconds with daylight saving excluded; UTC+3 gives 10800000 whatever
        // the season.
        return timeZone.getRawOffset();
    }

    @SuppressWarnings("WeakerAccess")
    protected String getAppVersionName2() {
        String versionName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = trimToEmpty(packageInfo.versionName);
        }
        catch (Exception exception) {
            AppLogger.logErrorException("DeviceInfo", "Got exception trying to get app version", exception);
            // Any failure, including a null context, yields the fixed fallback "1" instead of an
            // exception.
            versionName = "1";
        }

        return versionName;
    }

    private String readPackageName() {
        return trimToEmpty(context.getPackageName());
    }

    protected App getApp() {
        return app;
    }

    protected Device getDevice() {
        return device;
    }

    @SuppressWarnings("WeakerAccess")
    protected String getLanguage2() {
        // Unlike getLocaleName this reads the context on every call, so it reflects a context
        // replaced by setContext; it returns only the language, such as "en".
        String localeLanguage = null;
        if (context != null) {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            localeLanguage = locale.getLanguage();
        }

        return trimToEmpty(localeLanguage);
    }
}
