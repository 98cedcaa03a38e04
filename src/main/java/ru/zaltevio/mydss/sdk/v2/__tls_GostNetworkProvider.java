/*
 * Sets up a GOST TLS stack on Android and hands out HttpsURLConnection objects bound to it. A
 * single shared instance first runs initAsync. On a new thread, that copies config resources into
 * the app data dir, rewrites the license file if needed, initializes CSP through CSPConfig,
 * installs the license and registers the JCSP, JTLS and RevCheck security providers, then reports
 * through the callback. Afterwards setUpSslContext parses root certificates into a JCSP trust
 * store and keeps the resulting SSLContext, which openConnection2 uses for each connection. The
 * errorCode field holds the last failure, and getErrorMessage reads it against the CSP or TLS code
 * table depending on whether initialization succeeded.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import ru.ZalteVio.JCSP.CSPConfig;
import ru.ZalteVio.JCSP.JCSP;
import ru.ZalteVio.reprov.RevCheck;
import ru.ZalteVio.ssl.util.TLSContext;
import ru.ZalteVio.ssl.util.cpSSLConfig;
import ru.alrotia.ACSP.tools.license.ACSPLicense;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSErrorHandler;

/**
 * Class used to get HttpsUrlConnection which can be used only for GOST SSL connections.
 * This class is not thread-safe.
 * It is recommended to call {@link __tls_GostNetworkProvider#initAsync(Context, TlsGostNetworkProviderCallback)} only
 * after user consent, since it uses app data dir to initialize CSP.
 */
final class __tls_GostNetworkProvider extends CallbackInvoker {
    /**
     * Lazily created by getInstance and cleared by destroy; it holds an Android Context, hence the
     * lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static __tls_GostNetworkProvider instance = null;
    /**
     * Set only by initAsync, so it is null until then; getErrorMessage, checkLicenseFile and
     * copyConfigFiles all dereference it.
     */
    Context context;
    /**
     * True only after CSPConfig.init returned 0; createSslContext and openConnection2 refuse to
     * run while it is false, and getErrorMessage uses it to choose which code table applies.
     */
    private boolean initialized;
    /**
     * Shared by every step: CSP init stores its raw result (0 or 1 to 8 as mapped in
     * getErrorMessage), while createSslContext and openConnection2 reset it to SSL_ERROR_OK and
     * then store a 101 to 111 code on failure.
     */
    private int errorCode;
    /**
     * Null until setUpSslContext succeeds; a failed setup overwrites a previous context with null.
     */
    private SSLContext sslContext;

	/**
	 * True once setUpSslContext has stored a non-null context, which openConnection2 requires.
	 */
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	boolean isSslReady() {
        return sslContext != null;
    }

    /**
     * Maps errorCode to a localized string. Before a successful CSP init the code is a
     * CSPConfig.init result, for example 5 gives the invalid-license text; after it the code is an
     * SSL_ERROR_* value, for example 102 gives the empty-certificate-list text.
     */
    String getErrorMessage() {
        String message = null;
        if (!initialized) {
            switch (errorCode) {
                case 4:
                    message = context.getString(R.string.dsssdk_error_csp_init_cannot_create_work_directory);
                    break;
                case 3:
                    message = context.getString(R.string.dsssdk_error_csp_init_copying_resources);
                    break;
                case 2:
                    message = context.getString(R.string.dsssdk_error_csp_init_creating_infrastructure);
                    break;
                case 1:
                    message = context.getString(R.string.dsssdk_error_csp_init_no_context);
                    break;
                case 5:
                    message = context.getString(R.string.dsssdk_error_csp_init_invalid_license);
                    break;
                case 8:
                    message = context.getString(R.string.dsssdk_error_csp_init_invalid_integrity);
                    break;
                case 6:
                    message = context.getString(R.string.dsssdk_error_csp_init_trust_store_failed);
                    break;
                case 7:
                    message = context.getString(R.string.dsssdk_error_csp_init_store_library_path);
                    break;
                default:
                    // Unlisted CSP codes fall back to a generic message that embeds the number.
                    message = context.getString(R.string.dsssdk_error_csp_init, errorCode);
            }
        } else {
            switch (errorCode) {
                case SSL_ERROR_CANNOT_CREATE_CERTIFICATE_FACTORY:
                    message = context.getString(R.string.dsssdk_error_tls_cannot_load_certificates);
                    break;
                case SSL_ERROR_NO_ROOT_CERTIFICATES_FOUND:
                    message = context.getString(R.string.dsssdk_error_tls_empty_list_of_certificates);
                    break;
                case SSL_ERROR_SSL_CONTEXT_NOT_INITIALIZED:
                    message = context.getString(R.string.dsssdk_error_tls_ssl_context_not_initialized);
                    break;
                case SSL_ERROR_CANNOT_GET_KEY_STORE_INSTANCE:
                    message = context.getString(R.string.dsssdk_error_tls_provider_not_found);
                    break;
                case SSL_ERROR_CANNOT_MANAGE_KEY_STORE:
                    message = context.getString(R.string.dsssdk_error_tls_keystore_management);
                    break;
                case SSL_ERROR_CSP_CANNOT_INITIALIZE:
                    message = context.getString(R.string.dsssdk_error_tls_ssl_context_not_initialized_due_to_csp_exception);
                    break;
                case SSL_ERROR_CSP_CANNOT_INITIALIZE_INVALID_ARGUMENT:
                    message = context.getString(R.string.dsssdk_error_tls_ssl_context_not_initialized_due_to_csp_illegal_argument_exception);
                    break;
                case SSL_ERROR_NO_CERTIFICATES_ADDED_TO_KEYSTORE:
                    message = context.getString(R.string.dsssdk_error_tls_no_certificates_added_to_keystore);
                    break;
                case SSL_ERROR_MALFORMED_URL:
                    message = context.getString(R.string.dsssdk_error_tls_malformed_url);
                    break;
                case SSL_ERROR_NO_SUCH_ALGORITHM:
                    message = context.getString(R.string.dsssdk_error_tls_no_such_algorithm);
                    break;
                default:
                    // Unlisted TLS codes, including SSL_ERROR_GENERAL (111), fall back to a
                    // generic message that embeds the number.
                    message = context.getString(R.string.dsssdk_error_tls, errorCode);
            }
        }
        return message;
    }

    /**
     * Method must be called before obtaining an HttpsUrlConnection. Other methods must not be run before
     * this one is executed successfully.
     */
    void initCsp() {
		// Overwrites any earlier error code with the raw init result, so a retry clears stale
		// failures.
		errorCode = CSPConfig.init(context);
		if (errorCode == 0) {
			initialized = true;
		} else {
			initialized = false;
            AppLogger.logError(TAG, "Initialized CSP with result " + errorCode);
		}
	}

    /**
     * Each provider is added only when no provider of that name is registered yet, so a second
     * initialization does not add duplicates. The System properties set here are process-wide and
     * affect every component that reads them.
     */
    private void registerProviders() {
        // Добавляем поставщики и настраиваем их
        if (Security.getProvider("JCSP") == null) {
            Security.addProvider(new JCSP());
        }
        // Добавляем провайдер протокола ГОСТ TLS
        if (Security.getProvider("JTLS") == null) {
            Security.addProvider(new ru.ZalteVio.ssl.Provider());
        }
        // Меняем провайдер по умолчанию на JCSP
        cpSSLConfig.setDefaultSSLProvider("JCSP");
        // Добавим провайдер RevCheck
        if (Security.getProvider("RevCheck") == null) {
            Security.addProvider(new RevCheck());
        }
        // не проверять штамп времени в подписи
        System.setProperty("ru.ZalteVio.CAdES.validate_tsp", "false");
        // включение проверки по CRL
        System.setProperty("com.sun.security.enableCRLDP", "true");
        System.setProperty("com.ibm.security.enableCRLDP", "true");
        // время ожидания при проверке по CRL
        System.setProperty("com.sun.security.crl.timeout", "10");
        System.setProperty("ru.ZalteVio.crl.read_timeout", "10");
    }

    /**
     * Runs on the thread started by initAsync. Config files and the license file are written to
     * disk before initCsp calls CSPConfig.init. Provider registration happens only after a
     * successful init. The callback gets either success or a DSSError with code 25 and the mapped
     * message.
     */
    private void initialize(TlsGostNetworkProviderCallback callback) {
        // first, copy config files from res
		copyConfigFiles();
		checkLicenseFile();
        // init csp
		initCsp();
		// now try to register provider if it is all set
        if (initialized) {
            installLicense();
            registerProviders();
            AppLogger.logDebug(TAG, "TlsGostNetworkProvider initialized successfully");
            finishWithSuccess(callback);
        } else {
            AppLogger.logError(TAG, "Failed to initialize TlsGostNetworkProvider with error " + errorCode);
            finishWithError(callback, new DSSError(25, getErrorMessage()));
        }
    }

    /**
     * Replaces the installed license when its serial number differs, case-insensitively, from
     * LICENSE_PRODUCT_ID. A non-zero checkAndSave status is only logged, and every exception is
     * swallowed so initialization still reports success.
     */
    private void installLicense() {
	    try {
            ACSPLicense license = (ACSPLicense) CSPConfig.getCSPProviderInfo().getLicense();
            String currentLicense = license.getSerialNumber();
            AppLogger.logDebug(TAG, "Current license: " + license.getSerialNumber());
            if (!LICENSE_PRODUCT_ID.equalsIgnoreCase(currentLicense)) {
                AppLogger.logDebug(TAG, "Found old license, replacing");
                int result = license.checkAndSave(LICENSE_PRODUCT_ID, true);
                if (result != 0) {
                    AppLogger.logWarn(TAG, "Got license status: " + result);
                }
            }
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Failed to install new license", e);
            // invalid license should not cause fail to initialize CSP
        }
    }

    /**
     * Not synchronized; the first call creates an instance with no context, not initialized and
     * with no SSL context.
     */
    static __tls_GostNetworkProvider getInstance() {
        if (instance == null) {
            instance = new __tls_GostNetworkProvider();
        }
        return instance;
    }

    /**
     * After this, the next getInstance call builds a fresh instance that must be initialized again
     * through initAsync.
     */
    static void destroy() {
        instance = null;
    }

    /**
     * Receives exactly one of error or success from initialize, through the CallbackInvoker finish
     * methods.
     */
    protected interface TlsGostNetworkProviderCallback extends DSSErrorHandler {
        @Override
        void error(DSSError error);

        void success();
    }

    /**
     * Init SSL context with root certificates given as a string of encoded X.509 certificates
     * @return SSL context
     */
    SSLContext createSslContext(String jksCertificates) {
        // Reset first so a stale code from an earlier call is not reported after this one
        // succeeds; the early return when not initialized leaves it at SSL_ERROR_OK.
        errorCode = SSL_ERROR_OK;
        if (!initialized) {
            AppLogger.logError(TAG, "TlsGostNetworkProvider was not initialized, cannot continue");
            return null;
        }
        AppLogger.logInfo(TAG, "Loading root certificates");
        try {
            CertificateFactory certificateFactory;
            try {
                certificateFactory = CertificateFactory.getInstance("X.509");
            } catch (CertificateException certificateException) {
                AppLogger.logErrorException(TAG, "Cannot instantiate certificate factory", certificateException);
                errorCode = SSL_ERROR_CANNOT_CREATE_CERTIFICATE_FACTORY;
                return null;
            }
            // A null argument throws here and lands in the outer Throwable catch with
            // SSL_ERROR_SSL_CONTEXT_NOT_INITIALIZED.
            InputStream binaryCertificateStream = new ByteArrayInputStream(jksCertificates.getBytes());
            ArrayList<Certificate> rootCertificates = new ArrayList<>();
            try {
                // Each generateCertificate call consumes one encoded certificate from the
                // concatenated input, so three certificates take three iterations until
                // available() reaches 0.
                while (binaryCertificateStream.available() > 0) {
                    Certificate certificate = certificateFactory.generateCertificate(binaryCertificateStream);
                    AppLogger.logVerbose(TAG, "Added " + certificate + ": " + rootCertificates.add(certificate));
                    AppLogger.logVerbose(TAG, "Parsed certificate: " + ((X509Certificate) certificate).getSubjectDN());
                }
            } catch (Exception e) {
                AppLogger.logErrorException(TAG, "Got exception while parsing root certificates", e);
            } finally {
                try {
                    binaryCertificateStream.close();
                } catch (IOException e) {
                    AppLogger.logWarnException(TAG, "Got exception when closing input stream", e);
                }
            }
            AppLogger.logInfo(TAG, "Got " + rootCertificates.size() + " root certificates");
            if (rootCertificates.size() == 0) {
                AppLogger.logError(TAG, "No root certificates available");
                errorCode = SSL_ERROR_NO_ROOT_CERTIFICATES_FOUND;
                return null;
            }
            // now create trusted trust store
            KeyStore trustStore;
            try {
                // Needs the JCSP provider that registerProviders adds. A missing provider maps to
                // 103, and any other key store failure maps to 104.
                trustStore = KeyStore.getInstance("CertStore", "JCSP");
            } catch (KeyStoreException | NoSuchProviderException e) {
                AppLogger.logErrorException(TAG, "Caught exception trying to create key store", e);
                if (e instanceof NoSuchProviderException) {
                    errorCode = SSL_ERROR_CANNOT_GET_KEY_STORE_INSTANCE;
                } else {
                    errorCode = SSL_ERROR_CANNOT_MANAGE_KEY_STORE;
                }
                return null;
            }
            try {
                // Loading with null stream and password creates an empty store before entries are
                // added.
                trustStore.load(null, null);
            } catch (CertificateException | IOException | NoSuchAlgorithmException e) {
                errorCode = SSL_ERROR_CANNOT_MANAGE_KEY_STORE;
                AppLogger.logErrorException(TAG, "Caught exception trying to load key store", e);
                return null;
            }
            // Stays true only if every setCertificateEntry call throws; one successful entry is
            // enough to continue.
            boolean addFailed = true;
            int index = 0;
            for (Certificate c : rootCertificates) {
                try {
                    // The index is incremented before the add, so aliases are ca1, ca2 and so on.
                    // A failed add still consumes its number, so three certificates with the
                    // second failing leave ca1 and ca3.
                    index += 1;
                    trustStore.setCertificateEntry("ca" + index, c);
                    addFailed = false;
                } catch (KeyStoreException keyStoreException) {
                    AppLogger.logWarnException(TAG, "Failed to add a certificate to key store", keyStoreException);
                }
            }
            if (addFailed) {
                errorCode = SSL_ERROR_NO_CERTIFICATES_ADDED_TO_KEYSTORE;
                AppLogger.logError(TAG, "No certificates were added to key store");
                return null;
            }
            AppLogger.logDebug(TAG, "Created trusted key store");
            try {
                // Builds the client context with the JTLS provider, the GostTLSv1.2 protocol and
                // the trust store built above.
                return TLSContext.initClientSSL("JTLS", "GostTLSv1.2", trustStore, null);
            } catch (IllegalArgumentException e) {
                AppLogger.logErrorException(TAG, "TLSContext.initClientSSL() failed with IllegalArgumentException", e);
                errorCode = SSL_ERROR_CSP_CANNOT_INITIALIZE_INVALID_ARGUMENT;
            } catch (Exception e) {
                AppLogger.logErrorException(TAG, "TLSContext.initClientSSL() failed with exception", e);
                errorCode = SSL_ERROR_CSP_CANNOT_INITIALIZE;
            }
            // Reached only when initClientSSL threw; errorCode was set to 107 or 108 by the
            // matching catch.
            return null;
        } catch (Throwable e) {
            errorCode = SSL_ERROR_SSL_CONTEXT_NOT_INITIALIZED;
            AppLogger.logErrorException(TAG, "Got unexpected exception while initializing SSL context", e);
            return null;
        }
    }

    /**
     * Stores the context before starting the thread, because initialize and the file helpers read
     * it. Calling this again starts another initialization on a new thread.
     */
    void initAsync(Context context, TlsGostNetworkProviderCallback callback) {
        this.context = context;
		Thread thread = new Thread(() -> initialize(callback));
		thread.start();
	}

    /**
     * Must follow a successful initialization; on failure sslContext becomes null and getErrorCode
     * tells why.
     */
    boolean setUpSslContext(String jksCertificates) {
        sslContext = createSslContext(jksCertificates);
        return sslContext != null;
    }

	/**
	 * Each call builds a new socket factory from the stored context, wraps it in
	 * __tls_NoSSLv3SocketFactory and sets it on a new connection. It returns null with errorCode
	 * 109 when no context exists, or 110 for a null or malformed URL.
	 */
	HttpsURLConnection openConnection2(String urlString) {
		errorCode = SSL_ERROR_OK;
		HttpsURLConnection result = null;
		try {
			if (!initialized) {
				AppLogger.logError(TAG, "TlsGostNetworkProvider was not initialized, cannot continue");
				return null;
			}
			AppLogger.logDebug(TAG, "Building connection with " + urlString);
			if (urlString != null) {
                if (sslContext == null) {
                    AppLogger.logError(TAG, "SSL context was not created");
                    errorCode = SSL_ERROR_SSL_CONTEXT_NOT_INITIALIZED;
                    return null;
                }
                AppLogger.logDebug(TAG, "Creating SSL socket factory");
                SSLSocketFactory factory = sslContext.getSocketFactory();
                factory = new __tls_NoSSLv3SocketFactory(factory);
                AppLogger.logDebug(TAG, "Creating connection and setting socket factory");
				URL url = new URL(urlString);
				result = (HttpsURLConnection) url.openConnection();
				result.setSSLSocketFactory(factory);
                AppLogger.logVerbose(TAG, "Supported cipher suits: " + Arrays.toString(result.getSSLSocketFactory().getSupportedCipherSuites()));
                AppLogger.logDebug(TAG, "Done. Returning HttpsURLConnection");
			} else {
				AppLogger.logError(TAG, "URL is null");
                errorCode = SSL_ERROR_MALFORMED_URL;
			}
        } catch (MalformedURLException e) {
            AppLogger.logErrorException(TAG, "URL " + urlString + " is malformed", e);
            errorCode = SSL_ERROR_MALFORMED_URL;
            result = null;
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Caught exception while initializing TLS GOST connection", e);
            errorCode = SSL_ERROR_GENERAL;
            result =  null;
        }
		return result;
	}
	
	////////////////////////////////////////   PRIVATE   //////////////////////////////////////
	
	private void checkLicenseFile() {
        try {
            AppLogger.logDebug(TAG, "Trying to check license");
            File cspData = new File(context.getDataDir(), "alrotia");
            if (cspData.exists()) {
                File etcData = new File(cspData, "etc");
                if (etcData.exists()) {
                    File licenseFile = new File(etcData, "license.ini");
                    if (licenseFile.exists()) {
                        AppLogger.logInfo(TAG, "Found license file, checking whether it is old");
                        FileInputStream licenseContent = new FileInputStream(licenseFile);
                        // The \A delimiter matches only the start of input, so next() returns the
                        // whole file in one token; an empty file yields "".
                        Scanner scanner = new Scanner(licenseContent).useDelimiter("\\A");
                        String content = scanner.hasNext() ? scanner.next() : "";
                        AppLogger.logDebug(TAG, "Current license: " + content);
                        // check if it is not old
                        if (content.contains("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX")) {
                            AppLogger.logInfo(TAG, "Current license is correct");
                            return;
                        }
                        boolean deleted = licenseFile.delete();
                        AppLogger.logWarn(TAG, "License is old, deleted: " + deleted);
                    }
                    // Reached both after deleting an old file and when no file existed yet;
                    // createNewFile returns false if a file is still present.
                    boolean created = licenseFile.createNewFile();
                    if (created) {
                        FileOutputStream output = new FileOutputStream(licenseFile);
                        output.write(("[v30ProductID\\\"{50F91F80-D397-437C-B0C8-62128DE3B55E}\"]\n" +
                                "ProductID = \"XXXXX-XXXXX-XXXXX-XXXXX-XXXXX\"").getBytes(StandardCharsets.UTF_8));
                        output.close();
                        AppLogger.logInfo(TAG, "New license is installed");
                    } else {
                        AppLogger.logWarn(TAG, "Cannot create new license file");
                    }
                } else {
                    AppLogger.logWarn(TAG, "Cannot access dir alrotia/etc");
                }
            } else {
                AppLogger.logWarn(TAG, "Cannot access dir alrotia");
            }
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Failed to check outdated license, cannot continue", e);
        }
    }

    /**
     * Reports the last code stored by any step, interpreted as described for getErrorMessage.
     */
    int getErrorCode() {
        return errorCode;
    }

    /**
     * Overwrites config.ini and config64.ini in alrotia/etc with the raw resources named config
     * and config64. It does this only when that directory already exists, so on a first run
     * nothing is copied. Each file is handled independently, and failures are only logged.
     */
    private void copyConfigFiles() {
        AppLogger.logDebug(TAG, "Copying configuration files from resources to app data");
        try {
            File etcFolder = new File(context.getDataDir(), "alrotia/etc");
            if (!etcFolder.exists()) {
                AppLogger.logDebug(TAG, etcFolder.getAbsolutePath() + " does not exist yet, no need to copy configs");
                return;
            }
            List<String> configFiles = new ArrayList<>();
            configFiles.add("config");
            configFiles.add("config64");
            for (String config : configFiles) {
                // getIdentifier returns 0 when the app has no raw resource with that name, which
                // the else branch reports.
                int resourceId = context.getResources().getIdentifier(config, "raw", context.getPackageName());
                if (resourceId != 0) {
                    InputStream configStream = null;
                    try {
                        configStream = context.getResources().openRawResource(resourceId);
                        int configSize = configStream.available();
                        AppLogger.logDebug(TAG, config + ".ini has size of " + configSize + " bytes");
                        byte[] configContent = new byte[configSize];
                        int readBytes = configStream.read(configContent);
                        AppLogger.logDebug(TAG, "Read " + readBytes + " bytes from " + config + ".ini");
                        File targetFile = new File(etcFolder, config + ".ini");
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(targetFile);
                            fileOutputStream.write(configContent);
                            AppLogger.logDebug(TAG, config + ".ini successfully copied to " + targetFile.getAbsolutePath());
                        } catch (Exception e) {
                            AppLogger.logError(TAG, "Failed to write content to " + targetFile.getAbsolutePath());
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException inputStreamCloseException) {
                                    AppLogger.logErrorException(TAG, "Failed to close output stream for " + config + ".ini", inputStreamCloseException);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logErrorException(TAG, "Cannot read content of " + config + ".ini", e);
                    } finally {
                        if (configStream != null) {
                            try {
                                configStream.close();
                            } catch (IOException inputStreamCloseException) {
                                AppLogger.logErrorException(TAG, "Failed to close input stream for " + config + ".ini", inputStreamCloseException);
                            }
                        }
                    }
                } else {
                    AppLogger.logWarn(TAG, "No resource ID extracted for config file " + config + ".ini");
                }
            }
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Failed to copy configs from resources. SDK might still work, though", e);
        }
    }

    private static final String TAG = "TLSGostNetworkProvider";
    /**
     * Compared against the installed license serial number in installLicense and searched for in
     * license.ini by checkLicenseFile.
     */
    private static final String LICENSE_PRODUCT_ID = "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX";

    /**
     * TLS-phase codes in the range 101 to 111, outside the 1 to 8 range getErrorMessage maps for
     * CSP init; getErrorMessage also uses the initialized flag to decide which table applies.
     */
    private final static int SSL_ERROR_OK = 0;
    private final static int SSL_ERROR_GENERAL = 111;
    private final static int SSL_ERROR_CANNOT_CREATE_CERTIFICATE_FACTORY = 101;
    private final static int SSL_ERROR_NO_ROOT_CERTIFICATES_FOUND = 102;
    private final static int SSL_ERROR_CANNOT_GET_KEY_STORE_INSTANCE = 103;
    private final static int SSL_ERROR_CANNOT_MANAGE_KEY_STORE = 104;
    private final static int SSL_ERROR_NO_CERTIFICATES_ADDED_TO_KEYSTORE = 105;
    private final static int SSL_ERROR_NO_SUCH_ALGORITHM = 106;
    private final static int SSL_ERROR_CSP_CANNOT_INITIALIZE_INVALID_ARGUMENT = 107;
    private final static int SSL_ERROR_CSP_CANNOT_INITIALIZE = 108;
    private final static int SSL_ERROR_SSL_CONTEXT_NOT_INITIALIZED = 109;
    private final static int SSL_ERROR_MALFORMED_URL = 110;

}
