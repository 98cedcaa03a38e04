package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.security.KeyPairGenerator;
import java.util.HashMap;

import org.json.JSONObject;

import ru.ZalteVio.JCP.spec.NameAlgIdSpec;
import ru.ZalteVio.JCSP.params.PasswordParamsSpec;
import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.AlternativeLogger;
import ru.zaltevio.mydss.sdk.v2.utils.DSSAPIVersionsCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSInitCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSQRCodeCallback;

public final class MyDss extends CallbackInvoker {
    public enum DSSEndpoint {
        certificates,
        data,
        devices,
        history,
        operations,
        policy
    }

    /**
     * Type of root certificate
     */
    public enum RootCertificateType {
        /**
         * Each constant carries the name of a raw resource holding the root certificate for that
         * environment.
         */
        Development("development_root_cert"),
        Production("production_root_cert");

        private final String rawResourceName;

        RootCertificateType(String resource) {
            this.rawResourceName = resource;
        }

        public String getRawResourceName() {
            return rawResourceName;
        }
    }

    private static LayoutMapper layoutsMapper;
    private _MyDssCore core;

    /**
     * Stays null until init or initNonQual reports success.
     */
    private static MyDss instance = null;

    public static final int DSS_NO_LOGGING = 0;

    /**
     * Each level includes every lower level's bits. Warning is 0x3, info 0x7, debug 0xF and
     * verbose 0x1F.
     */
    public static final int DSS_LOG_ERROR = 0x1;
    public static final int DSS_LOG_WARNING = 0x2 | DSS_LOG_ERROR;
    public static final int DSS_LOG_INFO = 0x4 | DSS_LOG_WARNING;
    public static final int DSS_LOG_DEBUG = 0x8 | DSS_LOG_INFO;
    public static final int DSS_LOG_VERBOSE = 0x10 | DSS_LOG_DEBUG;

    private MyDss(_MyDssCore core) {
        this.core = core;
    }

    /**
     * Performs activation by importing the encrypted key from the QR-code.
     * @param qrCodeKinit QR-code with Kinit inside
     * @param pin Password to decrypt Kinit
     * @param callback Status callback for get QR-code with activated state
     */
    public static void activate(@NonNull DSSQRCodeKinit qrCodeKinit, @NonNull String pin, @NonNull DSSQRCodeCallback callback) {
        DSSQRCodeKinit.QRContentState state = qrCodeKinit.content;
        DSSQRCodeKinit.QRContentState activated = DSSQRCodeKinit.QRContentState.activated;
        // An already activated code succeeds at once, before the PIN check. An empty PIN is
        // accepted in that case.
        if (state == activated) {
            finishWithSuccess(callback, qrCodeKinit);
        } else if (!qrCodeKinit.isCorrect()) {
            finishWithError(callback, new DSSError(18));
        } else if (pin.isEmpty()) {
            finishWithError(callback, new DSSError(2));
        } else {
            DSSUser.KeyImportResult result = DSSUser.importEncryptedKey(qrCodeKinit.content.data, pin, qrCodeKinit.getKid());
            int status = result.status;
            if (status != 0) {
                // import status 5 is reported as error 10
                finishWithError(callback, new DSSError(status == 5 ? 10 : status));
            } else {
                // The import result is attached to the activated state before the new activated
                // code is built from the original's fields.
                activated.init = result;
                finishWithSuccess(callback, new DSSQRCodeKinit(qrCodeKinit.kid, qrCodeKinit.uid, qrCodeKinit.serviceUrl, qrCodeKinit.weakness, activated));
            }
        }
    }

    /**
     * Method for simplify parsing of {@link DSSQRCode} by String
     * @param qrCodeString string representation (see {@link #analyzeQR})
     * @return null if QR-code cannot be parsed
     */
    public static @Nullable DSSQRCode analyzeQR(@NonNull String qrCodeString) {
        // An unknown type, a missing "type" key or unparseable JSON all leave null. Type names
        // match without regard to case.
        DSSQRCode qrCode = null;
        try {
            JSONObject data = new JSONObject(qrCodeString);
            if (data.has("type")) {
                String type = JsonFieldReader.getStringParam(data, "type");
                if (type == null) {
                    AppLogger.logError("MyDss", "Type of QR-code is not specified");
                    return null;
                } else if (type.equalsIgnoreCase("verification")) {
                    qrCode = new DSSQRCodeVerification(qrCodeString);
                } else if (type.equalsIgnoreCase("newDev")) {
                    qrCode = new DSSQRCodeNewDevice(qrCodeString);
                } else if (type.equalsIgnoreCase("Kinit")) {
                    qrCode = new DSSQRCodeKinit(qrCodeString);
                }
            }
        } catch (Exception e) {
            AppLogger.logErrorException("MyDss", "Cannot parse QR code", e);
        }
        return qrCode;
    }

    /**
     * Method for check that application is running on rooted device.
     * @return true if device is rooted, false otherwise
     */
    public static boolean checkRoot() {
        return SecurityFlags.isRooted();
    }

    /**
     * Method for destructor like behaviour.
     */
    public static void destroy() {
        AppLogger.logInvoked("MyDss", "destroy");
        _MyDssCore.destroy();
        AppLogger.logInfo("MyDss", "destroyed");
    }

    /**
     * Method for get appearance identifier
     * @return appearance identifier initialized before
     */

    public static Appearance getAppearance() {
        return _MyDssCore.getAppearance();
    }

    /**
     * Method for get access to MyDss instance that were previously initialized
     * @return null if no one instance was initialized or MyDss instance otherwise
     */
    public static MyDss getInstance() {
        return instance;
    }

    public static LayoutMapper getLayoutsMapper() {
        // Created lazily on first use. All LayoutMapper setters reach it through this method.
        if (layoutsMapper == null){
            layoutsMapper = new LayoutMapper();
        }

        return layoutsMapper;
    }

    /**
     * Get version of MyDSS API library
     * @return the version
     */
    public static String getVersion() {
        return "2.1.616";
    }

    /**
     * Method for initialize a chain initialize with certificate.
     *
     * @param context Application context
     * @param type Type of root certificate
     * @param timeout timeout value
     * @param callback {@link DSSInitCallback} object that receives the result of operation
     */
    public static void init(@NonNull Context context, @NonNull MyDss.RootCertificateType type, int timeout, @Nullable DSSInitCallback callback) {
        // The first argument is false here and true in initNonQual; the two methods differ in
        // nothing else.
        _MyDssCore.initialize(false, context, type, timeout, new _MyDssCore.InitializationCallback() {
            @Override
            public void error(DSSError error) {
                // The core is torn down before the caller hears of the error, and instance is left
                // as it was.
                _MyDssCore.destroy();
                if (callback != null)
                    callback.error(error);
            }

            @Override
            public void onAppearanceReady(Appearance appearance) {
                if (callback != null){
                    callback.onAppearanceReady(appearance);
                }
            }

            @Override
            public void success() {
                // The instance is published before the callback runs, so getInstance() returns it
                // inside success().
                MyDss.instance = new MyDss(_MyDssCore.getInstance());
                if (callback != null)
                    callback.success(instance);
            }
        });
    }

    /**
     * Method for initialize a chain initialize with certificate.
     *
     * @param context Application context
     * @param type Type of root certificate
     * @param timeout timeout value
     * @param callback {@link DSSInitCallback} object that receives the result of operation
     */
    public static void initNonQual(@NonNull Context context, @NonNull MyDss.RootCertificateType type, int timeout,
                                   @Nullable DSSInitCallback callback) {
        // The first argument is true here; otherwise the method is identical to init.
        _MyDssCore.initialize(true, context, type, timeout, new _MyDssCore.InitializationCallback() {
            @Override
            public void error(DSSError error) {
                _MyDssCore.destroy();
                if (callback != null)
                    callback.error(error);
            }

            @Override
            public void onAppearanceReady(Appearance appearance) {
                if (callback != null){
                    callback.onAppearanceReady(appearance);
                }
            }

            @Override
            public void success() {
                MyDss.instance = new MyDss(_MyDssCore.getInstance());
                if (callback != null)
                    callback.success(instance);
            }
        });
    }

    /**
     * Check that device has antivirus installed
     * @return true if antivirus have been found, false otherwise
     */
    public static boolean isAntivirusInstalled() {
        return SecurityFlags.hasAntivirusInstalled();
    }

    /**
     * Method for detect possible dangerous applications
     * @return map of detected applications
     */
    public static HashMap<String, String> obtainSpyAppsList() {
        return SecurityFlags.findBlacklistedApps();
    }

    /**
     * Set new logger that can work with console, file or any other
     * @param logger implementation of DSSLogger that must be used
     *               (if null, the built-in logger is used).
     */
    public static void setAlternativeLogger(@Nullable AlternativeLogger logger){
        // Passing null restores the built-in logger.
        AppLogger.logger = (logger == null) ? AppLogger.defaultLogger : logger;
    }

    /**
     * Method for clear caches.
     */
    public void clearCache() {
        Context context = _MyDssCore.getContext();
        if (context == null) {
            AppLogger.logError("MyDss", "Context is null, caches are not cleared");
            return;
        }

        String[] files;
        // Only files directly in this directory with the document extension are deleted.
        // Subdirectories and other files are left alone.
        File cacheDir = new File(context.getCacheDir(), _MyDssCore.downloadedDocsDir);

        if (cacheDir.exists()) {
            files = cacheDir.list();
            if (files == null || files.length == 0) {
                AppLogger.logDebug("MyDss", "No caches to be cleared");
                return;
            }

            for (String file : files) {
                if (file.endsWith(_MyDssCore.documentExtension)) {
                    File f = new File(cacheDir, file);
                    // A failed delete is only logged; the loop continues with the next file.
                    AppLogger.logDebug("MyDss", "Deleted " + file + ": " + f.delete());
                }
            }
        }
    }

    /**
     * Method for get a list of available DSS API versions.
     *
     * @param baseURL        root URL of DSS service
     * @param endpoint       DSS endpoint to query
     * @param callback       a callback handler to get a list of versions
     */
    public void getAvailableAPIVersions(@NonNull String baseURL, MyDss.DSSEndpoint endpoint, @Nullable DSSAPIVersionsCallback callback) {
        NetworkManager.getInstance().requestApiVersions(baseURL, endpoint, callback);
    }

    /**
     * Method for get application context of current {@link MyDss} object.
     *
     * @return application context
     */
    public @Nullable Context getContext() {
        return _MyDssCore.getContext();
    }

    /**
     * Method for initialize random numbers generator library (ZalteVio CSP).
     *
     * @return true if RNG was successfully initialized,
     *         false otherwise
     */
    public boolean initRNG() {
        try {
            // The generated key pair is discarded. Only whether generation completes matters, and
            // any Throwable, including linkage errors, gives false.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("GOST3410_2012_256", "JCSP");
            kpg.initialize(new NameAlgIdSpec("AlgIdSpec"));
            kpg.initialize(new PasswordParamsSpec("unguessable password".toCharArray()));
            kpg.generateKeyPair();
            return true;
        } catch (Throwable e) {
            AppLogger.logErrorException("MyDss", "Initializing ZalteVio CSP RNG failed", e);
            return false;
        }
    }

    /**
     * Method for set application context.
     *
     * @param context application context
     */
    public void setContext(@NonNull Context context) {
        _MyDssCore.setContext(context);
    }

    public void setHandlesBackgroundTimeout(int timeout) {
        // A non-positive timeout is ignored and the previous value kept, unlike the requests
        // timeout, which resets to its default.
        if (timeout > 0)
            _MyDssCore.timeoutMs = timeout;
    }

    /**
     * Method for set logging level of {@link DssLogger} and corresponding level
     *   in native lib.<br>
     * Info: Select from predefined masks in MyDss class, like {@link #DSS_LOG_DEBUG}
     *   for output everything.
     *
     * @param mask logging mask
     */
    public void setLogLevel(int mask) {
        // The Java-side level is applied first, so it takes effect even if the native call below
        // fails.
        AppLogger.setLevel(mask);
        try {
            DSSNativeLibraryWrapper.setLogLevel(mask);
        } catch (final UnsatisfiedLinkError ule) {
            AppLogger.logWarnException("MyDss", "Failed to set log level for native code", ule);
        }
    }

    /**
     * Method for set new timeout interval for all network requests.
     *
     * A non-positive value resets it to 15000 milliseconds.
     *
     * @param intervalMillis interval in milliseconds
     */
    public void setRequestsTimeoutInterval(int intervalMillis) {
        if (intervalMillis <= 0) {
            AppLogger.logError("MyDss", "Interval must positive (received " + intervalMillis + ')');
            NetworkManager.timeoutMillis = 15000;
        } else
            NetworkManager.timeoutMillis = intervalMillis;
    }
}
