/*
 * Holds the process-wide SDK core and runs its asynchronous start-up. initialize checks the
 * context, creates the singleton around the application context and loads the root certificate,
 * then starts the TLS provider asynchronously. When that succeeds it loads native libraries,
 * checks storage, starts time synchronization, builds the default appearance, registers for
 * process lifecycle events and evaluates security warnings. The sequence ends either in the
 * warnings UI, which receives the callback, or in initDeveloperSettings, which reports success.
 * Each failure step clears the singleton and reports a numbered DSSError. The static accessors
 * return null while no instance exists, and the lifecycle hooks save or prune handles on
 * background and foreground transitions.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Set;

import ru.ZalteVio.JCP.tools.pref_store.AndroidPrefStore;
import ru.ZalteVio.ssl.util.TLSSettings;
import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSErrorHandler;

final class _MyDssCore extends CallbackInvoker implements LifecycleObserver {
    /**
     * Restored to 15000 by destroy(), so a changed timeout does not carry over to the next
     * initialization.
     */
    static int timeoutMs = 15000;
    static String downloadedDocsDir = "dss-downloaded-docs";
    static String documentExtension = ".dbd";

    /**
     * Non-null from its creation in initialize until a failure step or destroy() clears it; while
     * it is set, a second initialize is rejected with error 28.
     */
    @SuppressLint("StaticFieldLeak")
    private static _MyDssCore instance;

    private TimeCorrection timeSource;
    private Appearance appearance;
    private String rootCertificate;
    private boolean developerMode;
    /**
     * Computed on first getDeviceFingerprint() call and cached for the life of this instance.
     */
    private String deviceFingerprint;
    /**
     * Stays empty, and rooted and antivirusInstalled stay false, unless saveSecurityState runs,
     * which only happens when warnings are not hidden.
     */
    private HashMap<String, String> spyApps = new HashMap<>();
    private boolean antivirusInstalled;
    private boolean rooted;
    private Context context;

    /**
     * A warning is raised only when warnings are not hidden, its condition holds and its
     * do-not-ask flag is unset. For example, rooted with root_do_not_ask unset and hideWarnings
     * false asks about root. The antivirus warning fires when no antivirus is detected. Developer
     * mode takes the UI path even with hideWarnings true.
     */
    private void checkSecurityWarnings(Activity activity, boolean hideWarnings, InitializationCallback callback) {
        final SharedPreferences preferences = context.getSharedPreferences("p1c2o3n4t5r6o7l8", Context.MODE_PRIVATE);
        boolean shouldAskAboutRootAccess =
                !hideWarnings &&
                rooted &&
                !preferences.getBoolean("root_do_not_ask", false);
        boolean shouldAskAboutAntivirus =
                !hideWarnings &&
                !antivirusInstalled &&
                !preferences.getBoolean("antivirus_do_not_ask", false);
        boolean shouldAskAboutApps =
                !hideWarnings &&
                spyApps.size() > 0 &&
                !preferences.getBoolean("spy_apps_do_not_ask", false);
        if (developerMode || shouldAskAboutRootAccess || shouldAskAboutAntivirus || shouldAskAboutApps) {
            // The callback is handed to the coordinator before the warnings are shown, because
            // completion then happens from the UI flow instead of here.
            __ui_Coordinator.getInstance().saveCallback(callback);
            __ui_Coordinator.getInstance().showSecurityWarnings(activity, developerMode, shouldAskAboutRootAccess, shouldAskAboutAntivirus, shouldAskAboutApps);
        }
        else {
            initDeveloperSettings(callback);
        }
    }

    /**
     * Returns before initialization finishes; the outcome arrives through the callback, with
     * onAppearanceReady reported before success.
     */
    static void initialize(boolean hideWarnings, Context context, MyDss.RootCertificateType rootCertificateType, int logLevel, InitializationCallback callback) {
        AppLogger.setLevel(logLevel);
        AppLogger.logInfo("MyDssCore", "Initialization started in " + (hideWarnings ? "non-qualified" : "qualified") + " mode");
        AppLogger.logInfo("MyDssCore", "SDK version: 2.1.616");
        AppLogger.logInfo("MyDssCore", "Android SDK Version: " + Build.VERSION.SDK_INT);
        AppLogger.logInfo("MyDssCore", "Device name: " + Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL);

        try {
            if (context == null) {
                // The context-free DSSError constructor is used here because the localized variant
                // needs the missing context.
                callback.error(new DSSError(24));
                return;
            }
            if (_MyDssCore.instance != null) {
                callback.error(new DSSError(context, 28));
                return;
            }
            // An Activity is reduced to its application context for the long-lived singleton; the
            // Activity itself is kept only to host the security warnings UI.
            boolean activityProvided = context instanceof Activity;
            Context appContext = activityProvided ? context.getApplicationContext() : context;

            // Clears the dependent singletons (network, TLS provider, UI coordinator, storage,
            // device info, handles) so the new instance does not reuse state from an earlier run.
            _MyDssCore.destroy();
            _MyDssCore.instance = new _MyDssCore(appContext);
            AppLogger.logInfo("MyDssCore", "Extracting root certificates from raw resources");
            // A null type, a missing raw resource or a read failure all end here with error 22.
            if (!_MyDssCore.instance.loadRootCertificate(rootCertificateType)) {
                _MyDssCore.instance = null;
                callback.error(new DSSError(context, 22));
                return;
            }

            AppLogger.logInfo("MyDssCore", "Initializing CSP providers");
            // A final copy is needed because the anonymous callbacks capture it.
            final Context providerContext = appContext;
            __tls_GostNetworkProvider.getInstance().initAsync(appContext, new __tls_GostNetworkProvider.TlsGostNetworkProviderCallback() {
                @Override
                public void success() {
                    AppLogger.logInfo("MyDssCore", "Initializing CSP providers ok");
                    try {
                        // A failed native library load aborts with error 39, but a failed native
                        // log level call below is only logged, because it does not stop the SDK
                        // from working.
                        if (!DSSNativeLibraryWrapper.loadLibraries()) {
                            AppLogger.logError("MyDssCore", "Failed to load native libraries");
                            _MyDssCore.instance = null;
                            callback.error(new DSSError(context, 39));
                            return;
                        }

                        try {
                            DSSNativeLibraryWrapper.setLogLevel(logLevel);
                        } catch (UnsatisfiedLinkError ule) {
                            AppLogger.logWarnException("MyDssCore", "Failed to set log level for native code", ule);
                        }

                        _StorageManager storageManager = _StorageManager.getInstance();
                        if (!storageManager.isAvailable()) {
                            AppLogger.logError("MyDssCore", "Failed to initialize storage manager");
                            _MyDssCore.instance = null;
                            callback.error(new DSSError(context, 6));
                            return;
                        }

                        // The time source is assigned before the manager starts, so its results
                        // can reach it through the instance.
                        _MyDssCore.instance.timeSource = new TimeCorrection(providerContext);
                        TimeSyncManager manager = new TimeSyncManager(_MyDssCore.instance.timeSource);
                        manager.start(new TimeSyncManager.Callback() {
                            @Override
                            public void onStarted() {
                                AppLogger.logDebug("MyDssCore", "Time synchronization manager started");
                            }

                            @Override
                            public void onResult(TimeSyncManager.Result result) {
                                AppLogger.logDebug("MyDssCore", "Time synchronization manager got result " + result);

                                if (_MyDssCore.instance == null || _MyDssCore.instance.timeSource == null) {
                                    AppLogger.logError("MyDssCore", "Lost TOTPClock instance");
                                    return;
                                }

                                switch (result) {
                                    case TIME_ALREADY_CORRECT:
                                        AppLogger.logDebug("MyDssCore", "Time is correct" + _MyDssCore.instance.timeSource.getCorrectedTime() + ", " + System.currentTimeMillis());
                                        break;

                                    case TIME_CORRECTED:
                                        AppLogger.logInfo("MyDssCore", "Time corrected from " + System.currentTimeMillis() + " to " + _MyDssCore.instance.timeSource.getCorrectedTime());
                                        break;

                                    case ERROR_CONNECTIVITY_ISSUE:
                                        AppLogger.logWarn("MyDssCore", "Time is not corrected due to connectivity issue, current values: " + _MyDssCore.instance.timeSource.getCorrectedTime() + ", " + System.currentTimeMillis());
                                        break;

                                    case CANCELLED_BY_USER:
                                        AppLogger.logDebug("MyDssCore", "Time correction has been cancelled by user");
                                        break;

                                    default:
                                        AppLogger.logWarn("MyDssCore", "Unknown time correction result " + result);
                                        break;
                                }
                            }
                        });

                        AppLogger.logDebug("MyDssCore", "Initializing default appearance");
                        _MyDssCore.instance.appearance = Appearance.makeDefault(providerContext);
                        callback.onAppearanceReady(_MyDssCore.instance.appearance);

                        AppLogger.logDebug("MyDssCore", "Registering app lifecycle observer");
                        // Makes startApp and stopApp run on process foreground and background
                        // transitions.
                        ProcessLifecycleOwner.get().getLifecycle().addObserver(_MyDssCore.instance);

                        // With warnings hidden the detection is skipped, so the flags keep their
                        // defaults, which never trigger the root or spy app warnings.
                        if (!hideWarnings) {
                            AppLogger.logDebug("MyDssCore", "Checking for root access, antivirus and apps from black list");
                            _MyDssCore.instance.saveSecurityState();
                        }

                        AppLogger.logDebug("MyDssCore", "Checking if security warnings will be shown");
                        // Null when an application context was passed, since only an Activity can
                        // host the warnings UI.
                        Activity activity = activityProvided ? (Activity)context : null;
                        _MyDssCore.instance.checkSecurityWarnings(activity, hideWarnings, callback);

                    }
                    catch (Exception exception) {
                        // Any exception after the TLS provider is ready clears the instance and
                        // reports error 26.
                        AppLogger.logErrorException("MyDssCore", "Caught exception while initializing MyDSS SDK: ", exception);
                        _MyDssCore.instance = null;
                        callback.error(new DSSError(context, 26));
                    }
                }

                @Override
                public void error(DSSError error) {
                    // CSP start-up failure is reported as error 25, whose message joins the
                    // localized text with the provider's own error message.
                    String message = context.getString(R.string.dsssdk_internal_error_initializing_csp) +
                            ":\n" +
                            __tls_GostNetworkProvider.getInstance().getErrorMessage();
                    _MyDssCore.instance = null;
                    callback.error(new DSSError(25, message));
                }
            });
        }
        catch (Exception exception) {
            AppLogger.logErrorException("MyDssCore", "Caught exception while initializing MyDSS SDK: ", exception);
            _MyDssCore.instance = null;
            callback.error(new DSSError(context, 26));
        }
    }

    _MyDssCore(Context context) {
        this.context = context;
    }

    /**
     * Clears rootCertificate first, so any failed load leaves it null. The method returns false
     * for a null type, a resource lookup that returns 0 or a read error. developerMode is set only
     * on success.
     */
    private boolean loadRootCertificate(MyDss.RootCertificateType rootCertificateType) {
        rootCertificate = null;

        if (rootCertificateType == null) {
            return false;
        }

        int resourceId = context.getResources().getIdentifier(rootCertificateType.getRawResourceName(), "raw", context.getPackageName());
        if (resourceId == 0) {
            AppLogger.logWarn("MyDssCore", "No resource ID extracted for root certificate of type " + rootCertificateType);
            return false;
        }

        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            // The buffer is sized from available() and filled by a single read, then decoded with
            // the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            rootCertificate = new String(buffer);
            developerMode = rootCertificateType == MyDss.RootCertificateType.Development;

            return true;
        }
        catch (Exception exception) {
            AppLogger.logErrorException("MyDssCore", "Cannot read content of raw resource for certificate of type " + rootCertificateType, exception);
            return false;
        }
    }

    /**
     * Detects the current root, antivirus and blacklisted-app state and compares it with the
     * values stored by the previous run. A difference clears that category's do-not-ask flag, and
     * the current values are then stored for the next comparison.
     */
    private void saveSecurityState() {
        rooted = SecurityFlags.isRooted();
        spyApps = SecurityFlags.findBlacklistedApps();
        antivirusInstalled = SecurityFlags.hasAntivirusInstalled();

        SharedPreferences preferences = context.getSharedPreferences("p1c2o3n4t5r6o7l8", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Missing stored values default to the current ones, so the first run counts as unchanged
        // and clears no flag.
        boolean wereRooted = preferences.getBoolean("is_rooted", rooted);
        boolean hadAntivirus = preferences.getBoolean("antivirus_is_installed", antivirusInstalled);
        Set<String> hadSpyApps = preferences.getStringSet("spy_apps", spyApps.keySet());

        // A changed security state re-enables the corresponding warning
        if (wereRooted != rooted) {
            editor.putBoolean("root_do_not_ask", false);
        }
        if (hadAntivirus != antivirusInstalled) {
            editor.putBoolean("antivirus_do_not_ask", false);
        }
        if (!hadSpyApps.equals(spyApps.keySet())) {
            editor.putBoolean("spy_apps_do_not_ask", false);
        }

        // Written after the comparison; writing them first would make every state look unchanged.
        editor.putBoolean("is_rooted", rooted);
        editor.putBoolean("antivirus_is_installed", antivirusInstalled);
        editor.putStringSet("spy_apps", spyApps.keySet());
        editor.apply();
    }

    /**
     * Returns the hex SHA-1 digest of the first signing certificate, read via signingInfo on API
     * 28 and later and the older signatures field before that. It returns "" when there is no
     * signer or the lookup fails.
     */
    private String computeAppFingerprint() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES
            );

            Signature[] signatures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                    packageInfo.signingInfo.getApkContentsSigners() :
                    packageInfo.signatures;

            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                return ByteUtils.bytesToHexString(digest.digest());
            }
        }
        catch (Exception exception) {
            AppLogger.logErrorException("MyDssCore", "Cannot generate device fingerprint", exception);
        }

        return "";
    }

    static _MyDssCore getInstance() {
        return _MyDssCore.instance;
    }

    static String getRootCertificate() {
        return _MyDssCore.instance == null ? null : _MyDssCore.instance.rootCertificate;
    }

    static TimeCorrection getTimeSource() {
        return instance == null ? null : instance.timeSource;
    }

    /**
     * Prefers the network-corrected time once the time source exists, and otherwise falls back to
     * the device clock; each result is logged with its source.
     */
    static long getCurrentTime() {
        long time;
        if (_MyDssCore.instance != null && _MyDssCore.instance.timeSource != null) {
            time = _MyDssCore.instance.timeSource.getCorrectedTime();
            AppLogger.logInfo("MyDssCore", "Time by SDK: " + time);
        }
        else {
            time = System.currentTimeMillis();
            AppLogger.logInfo("MyDssCore", "Time by device: " + time);
        }

        return time;
    }

    /**
     * Safe to call with no instance; it resets the timeout and every dependent singleton, then
     * clears the core.
     */
    static void destroy() {
        _MyDssCore.timeoutMs = 15000;

        NetworkManager.destroy();
        __tls_GostNetworkProvider.destroy();
        __ui_Coordinator.destroy();
        _StorageManager.clearInstance();
        _DeviceInfo.reset();
        HandleHelper.clearHandles();

        _MyDssCore.instance = null;
    }

    @SuppressWarnings("WeakerAccess")
    static Appearance getAppearance() {
        return instance == null ? null : instance.appearance;
    }

    static Context getContext() {
        return instance == null ? null : instance.context;
    }

    /**
     * Does nothing before initialization. Otherwise it converts the new context to its application
     * context (null stays null) and writes it into each holder. _DeviceInfo.getInstance() here may
     * first build the device info using the core's old context, before its context field is
     * replaced.
     */
    static void setContext(Context ctx) {
        if (instance != null) {
            ctx = ctx != null ? ctx.getApplicationContext() : null;

            _MyDssCore core = instance;
            Appearance appearance = core.appearance;
            __tls_GostNetworkProvider tlsGostNetworkProvider = __tls_GostNetworkProvider.getInstance();
            __ui_Coordinator coordinator = __ui_Coordinator.getInstance();
            _DeviceInfo deviceInfo = _DeviceInfo.getInstance();

            // replace the context in every component that holds it
            deviceInfo.context = ctx;
            coordinator.appContext = ctx;
            tlsGostNetworkProvider.context = ctx;
            if (appearance != null) {
                appearance.context = ctx;
            }
            core.context = ctx;
        }
    }

    @SuppressWarnings("deprecation")
    void initDeveloperSettings(final InitializationCallback callback) {
        AndroidPrefStore store = new AndroidPrefStore(context);
        if (developerMode) {
            AppLogger.logWarn("MyDssCore", "Developer mode is ON");
            store.putBoolean("Enable_revocation_default", false);
        }
        else {
            AppLogger.logInfo("MyDssCore", "Developer mode is OFF");
            store.putBoolean("Enable_revocation_default", true);
        }

        TLSSettings.setTlsProhibitDisabledValidation(!developerMode);

        if(callback != null) {
            callback.success();
        }
    }

    /**
     * Needs at least four entries. Index 0 is not read here, and indices 1, 2 and 3 map to the
     * root, antivirus and spy-app flags. A false entry leaves the stored flag unchanged, so [x,
     * true, false, true] sets only the root and spy-app flags.
     */
    void saveDoNotAskPreferences(boolean[] checkboxes) {
        if (checkboxes == null || checkboxes.length < 4) {
            return;
        }

        final SharedPreferences preferences = context.getSharedPreferences("p1c2o3n4t5r6o7l8", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        if(checkboxes[1]) {
            editor.putBoolean("root_do_not_ask", true);
        }
        if(checkboxes[2]) {
            editor.putBoolean("antivirus_do_not_ask", true);
        }
        if(checkboxes[3]) {
            editor.putBoolean("spy_apps_do_not_ask", true);
        }
        editor.apply();
    }

    /**
     * Hashes the app fingerprint concatenated with ANDROID_ID using SHA-256 and hex-encodes the
     * result. When the app fingerprint is "", the hash depends only on ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    String getDeviceFingerprint() {
        if (deviceFingerprint == null) {
            String appFingerprint = computeAppFingerprint();
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceFingerprint = ByteUtils.bytesToHexString(CryptoHelper.sha256OfString(appFingerprint + deviceId));
            AppLogger.logInfo("MyDssCore", "Newly generated device fingerprint: " + deviceFingerprint);
        }

        AppLogger.logDebug("MyDssCore", "Device fingerprint: " + deviceFingerprint);
        return deviceFingerprint;
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller are seen by this instance.
     */
    HashMap<String, String> getSpyApps() {
        return spyApps;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @SuppressWarnings("unused")
    void startApp() {
        AppLogger.logInfo("MyDssCore", "In FG");
        // On return to the foreground, handles are pruned against the current time; stopApp below
        // saves them with the time of going to the background.
        HandleHelper.removeExpiredHandles(System.currentTimeMillis());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @SuppressWarnings("unused")
    void stopApp() {
        AppLogger.logInfo("MyDssCore", "In BG");
        HandleHelper.saveHandles(System.currentTimeMillis());
    }

    /**
     * Both success and error are terminal, and onAppearanceReady precedes success on the normal
     * path.
     */
    protected interface InitializationCallback extends DSSErrorHandler {
        void success();
        @Override
        void error(DSSError error);
        void onAppearanceReady(Appearance appearance);
    }
}
