/*
 * Delivers results, errors, progress and task notifications from SDK operations to client
 * callbacks on Android's main thread. Each entry point wraps its work in a lambda and hands it to
 * runOnUiThread, which runs it at once when already on the main looper and otherwise posts it to a
 * Handler bound to that looper. Static finishWith* methods receive the callback explicitly. The
 * instance finishWithError overloads instead use a single callback slot that saveCallback fills
 * and extractCallback empties, so saveCallback must come before such an error is reported. Private
 * invoke*, dispatch* and deliver* helpers do the null and type checks and then call the callback's
 * method.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import ru.zaltevio.mydss.sdk.v2.utils.DSSAPIVersionsCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSAnyCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeletePfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceApprovalCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentDataReceiver;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSErrorHandler;
import ru.zaltevio.mydss.sdk.v2.utils.DSSErrorsHandler;
import ru.zaltevio.mydss.sdk.v2.utils.DSSExportPfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSGetDocumentBinaryDataCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSImportPfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoBackupCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoRestorationCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkErrorHandler;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsInfoCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPfxNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSQRCodeCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignCertificateRequestCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserBackupCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * Utility class for launching callbacks in UI thread
 */

abstract class CallbackInvoker {

    /**
     * Log tag shared by every debug and warning message written here.
     */
    private static final String TAG = "CallbackInvoker";

    /**
     * Runs the callback on UI thread
     *
     * @param runnable Runnable with task
     */
    static void runOnUiThread(Runnable runnable) {
        // Compares the calling thread with the main looper. On the main thread the runnable
        // executes synchronously, so the callback has already run when this method returns. On any
        // other thread it is queued and runs after this method returns, in order with other posts
        // to the same Handler.
        if (Looper.getMainLooper().isCurrentThread()) {
            AppLogger.logDebug(TAG, "Already on UI thread");
            runnable.run();
        } else {
            AppLogger.logDebug(TAG, "Switching to UI thread for running callback");
            // The lambdas passed here capture their arguments by reference, so an object such as
            // an array handed to finishWithSuccess is seen by the callback in whatever state it is
            // in when the queued runnable runs.
            mainHandler.post(runnable);
        }
    }

    /**
     * Replaces any previously saved callback without notifying it; the old one is only logged, so
     * a callback overwritten before extraction never receives anything. Synchronized on this
     * instance together with extractCallback, so a save and an extract cannot interleave.
     */
    protected synchronized void saveCallback(DSSAnyCallback callback) {
        AppLogger.logDebug(TAG, "Saving callback " + (callback == null ? "null" :
                callback.getClass().getSimpleName()));
        AppLogger.logDebug(TAG, "Previous callback was " + (this.callback == null ? "null" :
                this.callback.getClass().getSimpleName()));
        this.callback = callback;
    }

    /**
     * Returns the saved callback and empties the slot in one synchronized step, so each saved
     * callback is handed out at most once. A second call before another saveCallback returns null,
     * which keeps the instance finishWithError overloads from reporting twice to the same
     * callback.
     */
    protected synchronized DSSAnyCallback extractCallback() {
        if (this.callback == null) {
            AppLogger.logDebug(TAG, "Callback is null, returning null");
            return null;
        }
        AppLogger.logDebug(TAG, "Extracting callback of type " + callback.getClass().getSimpleName());
        DSSAnyCallback returnValue = this.callback;
        this.callback = null;
        return returnValue;
    }

    /**
     * Reads the slot without clearing it, so the callback stays available to a later
     * extractCallback; unlike the two methods above it takes no lock.
     */
    protected DSSAnyCallback getSavedCallback() {
        return callback;
    }

    /**
     * Each static finishWithSuccess overload is chosen at compile time by the declared type of its
     * callback argument and forwards to the matching invoke* helper on the main thread. A null
     * callback is not treated as an error; the helper only logs a warning.
     */
    protected static void finishWithSuccess(DSSNetworkCallback callback) {
        runOnUiThread(() -> invokeNetworkSuccess(callback));
    }

    /**
     * Error path with an explicit callback: dispatchError picks whichever handler interface the
     * callback implements, and the saved callback slot is left untouched.
     */
    protected static void finishWithError(DSSAnyCallback callback, DSSError error) {
        AppLogger.logDebug(TAG, "Finishing with error " + error);
        runOnUiThread(() -> dispatchError(callback, error));
    }

    /**
     * Network-error counterpart of the overload above. A callback that implements neither
     * DSSNetworkErrorHandler nor DSSErrorsHandler only produces an "Invalid callback" warning.
     */
    protected static void finishWithError(DSSAnyCallback callback, DSSNetworkError error) {
        AppLogger.logDebug(TAG, "Finishing with error " + error);
        runOnUiThread(() -> dispatchNetworkError(callback, error));
    }

    protected static void finishWithSuccess(__tls_GostNetworkProvider.TlsGostNetworkProviderCallback callback) {
        runOnUiThread(() -> invokeTlsGostSuccess(callback));
    }

    /**
     * Generic result path: the callback interface is chosen at run time from the result's class in
     * dispatchResult rather than by overload resolution. A callback whose type does not match the
     * result is caught there and only logged.
     */
    protected static void finishWithResult(DSSAnyCallback callback, KeyImportBase result) {
        runOnUiThread(() -> dispatchResult(callback, result));
    }

    protected static void finishWithSuccess(DSSCertificateNetworkCallback callback,
                                            DSSCertificate certificate) {
        runOnUiThread(() -> invokeCertificateSuccess(callback, certificate));
    }

    /**
     * Passes the user, certificate and KeysSource through unchanged to the callback's
     * three-argument success method.
     */
    protected static void finishWithSuccess(DSSSignCertificateRequestCallback callback,
                                            DSSUser user, DSSCertificate certificate,
                                            KeysSource source) {
        runOnUiThread(() -> invokeSignCertificateRequestSuccess(callback,
                user, certificate, source));
    }

    /**
     * Instance overload: the saved callback is extracted inside the runnable, not at call time.
     * When this is called off the main thread, whatever saveCallback stored before the runnable
     * runs decides who receives the error. With nothing saved, extractCallback returns null, every
     * instanceof test fails and only a warning is logged.
     */
    protected void finishWithError(DSSNetworkError error) {
        AppLogger.logDebug(TAG, "Finishing with error " + error);
        runOnUiThread(() -> deliverSavedNetworkError(error));
    }

    protected static void finishWithSuccess(DSSCertificatesNetworkCallback callback,
                                            DSSCertificate[] certificates) {
        runOnUiThread(() -> invokeCertificatesSuccess(callback, certificates));
    }

    protected static void finishWithSuccess(DSSExportPfxCallback callback) {
        runOnUiThread(() -> invokeExportPfxSuccess(callback));
    }

    /**
     * Sign-flow error carrying the KeysSource the failure relates to. Only a saved
     * DSSSignCertificateRequestCallback can receive it; any other saved callback is still consumed
     * by the extraction and gets nothing.
     */
    protected void finishWithError(DSSNetworkError error, KeysSource source) {
        AppLogger.logDebug(TAG, "Finishing with error " + error);
        runOnUiThread(() -> deliverSavedSignNetworkError(error, source));
    }

    protected static void finishWithSuccess(DSSImportPfxCallback callback) {
        runOnUiThread(() -> invokeImportPfxSuccess(callback));
    }

    /**
     * Named finishWithResult because invokeApproveRequestSuccess may route the request to
     * callback.error instead of success, depending on fields of the request.
     */
    protected static void finishWithResult(DSSApproveRequestNetworkCallback callback,
                                           DSSOperationsManager.ApproveRequest request) {
        runOnUiThread(() -> invokeApproveRequestSuccess(callback, request));
    }

    protected static void finishWithSuccess(DSSPfxNetworkCallback callback, byte[] pfx) {
        runOnUiThread(() -> invokePfxSuccess(callback, pfx));
    }

    /**
     * Saved-callback counterpart of finishWithError(DSSAnyCallback, DSSError); deliverSavedError
     * adds a sign-certificate branch that receives a null KeysSource.
     */
    protected void finishWithError(DSSError error) {
        AppLogger.logDebug(TAG, "Finishing with error " + error);
        runOnUiThread(() -> deliverSavedError(error));
    }

    protected static void finishWithSuccess(DSSDeletePfxCallback callback) {
        runOnUiThread(() -> invokeDeletePfxSuccess(callback));
    }

    /**
     * The page count is forwarded exactly as given, alongside the file.
     */
    protected static void finishWithSuccess(DSSPDFNetworkCallback callback,
                                            File pdf, int amountOfPages) {
        runOnUiThread(() -> invokePdfSuccess(callback, pdf, amountOfPages));
    }

    /**
     * DSSError version of the sign-flow overload with a source; the saved callback is consumed
     * even when it is not a sign-certificate callback.
     */
    protected void finishWithError(DSSError error, KeysSource source) {
        AppLogger.logDebug(TAG, "Finishing with error " + error);
        runOnUiThread(() -> deliverSavedSignError(error, source));
    }

    protected static void finishWithSuccess(DSSDocumentIdNetworkCallback callback,
                                            String documentId) {
        runOnUiThread(() -> invokeDocumentIdSuccess(callback, documentId));
    }

    protected static void finishWithSuccess(DSSGetDocumentBinaryDataCallback callback,
                                            File documentBinaryData) {
        runOnUiThread(() -> invokeBinaryDataSuccess(callback, documentBinaryData));
    }

    protected static void finishWithSuccess(DSSUserCallback callback, DSSUser user) {
        runOnUiThread(() -> invokeUserSuccess(callback, user));
    }

    protected static void finishWithSuccess(DSSDeviceNetworkCallback callback, DSSDevice device) {
        runOnUiThread(() -> invokeDeviceSuccess(callback, device));
    }

    protected static void finishWithSuccess(DSSDevicesNetworkCallback callback,
                                            DSSDevice[] devices) {
        runOnUiThread(() -> invokeDevicesSuccess(callback, devices));
    }

    protected static void finishWithSuccess(DSSOperationsNetworkCallback callback,
                                            DSSOperation[] operations) {
        runOnUiThread(() -> invokeOperationsSuccess(callback, operations));
    }

    protected static void finishWithSuccess(DSSOperationsInfoCallback callback,
                                            DSSOperationInfo[] operations) {
        runOnUiThread(() -> invokeOperationsInfoSuccess(callback, operations));
    }

    protected static void finishWithSuccess(DSSSignResultNetworkCallback callback,
                                            DSSOperationsManager.SignResults[] signResults) {
        runOnUiThread(() -> invokeSignResultsSuccess(callback, signResults));
    }

    protected static void finishWithSuccess(DSSPolicyNetworkCallback callback, DSSParams params) {
        runOnUiThread(() -> invokePolicySuccess(callback, params));
    }

    protected static void finishWithSuccess(DSSPolicySignServerNetworkCallback callback,
                                            DSSSignServerParams params) {
        runOnUiThread(() -> invokePolicySignServerSuccess(callback, params));
    }

    protected static void finishWithSuccess(DSSQRCodeCallback callback, DSSQRCodeKinit qrCodeParams) {
        runOnUiThread(() -> invokeQrCodeSuccess(callback, qrCodeParams));
    }

    protected static void finishWithSuccess(DSSDeviceApprovalCallback callback,
                                            DSSDevicesManager.Action action) {
        runOnUiThread(() -> invokeDeviceApprovalSuccess(callback, action));
    }

    protected static void finishWithSuccess(DSSKeyInfoCallback callback,
                                            DSSUser user, KeyInfo keyInfo) {
        runOnUiThread(() -> invokeKeyInfoSuccess(callback, user, keyInfo));
    }

    protected static void finishWithSuccess(DSSUserBackupCallback callback, String value) {
        runOnUiThread(() -> invokeUserBackupSuccess(callback, value));
    }

    protected static void finishWithSuccess(DSSKeyInfoBackupCallback callback, String value) {
        runOnUiThread(() -> invokeKeyInfoBackupSuccess(callback, value));
    }

    protected static void finishWithSuccess(DSSKeyInfoRestorationCallback callback, KeyInfo keyInfo) {
        runOnUiThread(() -> invokeKeyInfoRestorationSuccess(callback, keyInfo));
    }

    protected static void finishWithSuccess(DSSAPIVersionsCallback callback, String[] versions) {
        runOnUiThread(() -> invokeApiVersionsSuccess(callback, versions));
    }

    /**
     * Progress notification that does not touch the saved slot, so it can be sent repeatedly
     * during one download. Both counts are passed through unchanged.
     */
    protected static void notifyAboutChange(DSSDocumentDataReceiver callback,
                                            int receivedBytes, int fullFileSize) {
        runOnUiThread(() -> invokeBytesDownloaded(callback, receivedBytes, fullFileSize));
    }

    /**
     * Hands a task to the callback's onTaskCreated on the main thread; a null callback is logged
     * at debug level rather than as a warning.
     */
    protected static void notifyTaskCreated(DSSAnyCallback callback, AsyncTask task) {
        runOnUiThread(() -> invokeTaskCreated(callback, task));
    }


    /**
     * Chooses the callback interface from the run-time class of result, testing types in a fixed
     * order and stopping at the first match, so a result matching several tested types goes to the
     * earliest branch. For example, a DSSCertificate result casts callback to
     * DSSCertificateNetworkCallback. If a DSSUserCallback was passed instead, the cast throws
     * ClassCastException, which is caught and logged, and no callback method runs.
     */
    private static void dispatchResult(DSSAnyCallback callback, KeyImportBase result) {
        if (callback != null) {
            try {
                if (result instanceof DSSDevice) {
                    ((DSSDeviceNetworkCallback) callback).success((DSSDevice) result);
                } else if (result instanceof DSSCertificate) {
                    ((DSSCertificateNetworkCallback) callback).success((DSSCertificate) result);
                } else if (result instanceof DSSUser) {
                    ((DSSUserCallback) callback).success((DSSUser) result);
                } else if (result instanceof DSSParams) {
                    ((DSSPolicyNetworkCallback) callback).success((DSSParams) result);
                } else if (result instanceof DSSSignServerParams) {
                    ((DSSPolicySignServerNetworkCallback) callback).success((DSSSignServerParams)
                            result);
                } else if (result instanceof DSSSyviDor) {
                    ((ru.zaltevio.mydss.sdk.v2.utils.DSSSyviDorCallback) callback)
                            .success((DSSSyviDor) result);
                } else if (result instanceof DSSOperation.DSSDocument) {
                    ((DSSDocumentNetworkCallback) callback).success((DSSOperation.DSSDocument)
                            result);
                } else if (result instanceof DSSOperation) {
                    ((DSSOperationsNetworkCallback) callback).success(
                            new DSSOperation[]{(DSSOperation) result});
                } else {
                    // Reached when result is none of the tested types; the callback receives
                    // nothing and only this warning is written.
                    AppLogger.logWarn(TAG, "Unknown result type " + result.getClass()
                            .getSimpleName());
                }
            } catch (ClassCastException e) {
                AppLogger.logWarnException(TAG, "Invalid callback", e);
            }
        } else {
            AppLogger.logWarn(TAG, "DSSAnyCallback is null");
        }
    }


    /**
     * Single slot shared by saveCallback, extractCallback and getSavedCallback. It holds at most
     * one pending callback per instance, so an operation that saves its callback replaces any
     * callback saved earlier and not yet extracted.
     */
    private DSSAnyCallback callback;

    /**
     * Handler bound to the main looper, created once in the static initializer at the end of the
     * class; every runnable posted to it executes on the main thread.
     */
    private static final Handler mainHandler;

    /**
     * Each invoke*Success helper follows the same pattern: it calls the callback's success method
     * with the values as received, or logs a warning when the callback is null. An exception
     * thrown by the callback is not caught here.
     */
    private static void invokeQrCodeSuccess(DSSQRCodeCallback callback,
                                            DSSQRCodeKinit qrCodeParams) {
        if (callback != null) {
            callback.success(qrCodeParams);
        } else {
            AppLogger.logWarn(TAG, "DSSQRCodeCallback is null");
        }
    }

    private static void invokeNetworkSuccess(DSSNetworkCallback callback) {
        if (callback != null) {
            callback.success();
        } else {
            AppLogger.logWarn(TAG, "DSSNetworkCallback is null");
        }
    }

    private static void invokeTlsGostSuccess(__tls_GostNetworkProvider.TlsGostNetworkProviderCallback callback) {
        if (callback != null) {
            callback.success();
        } else {
            AppLogger.logWarn(TAG, "TlsGostNetworkProviderCallback is null");
        }
    }

    private static void invokePolicySignServerSuccess(DSSPolicySignServerNetworkCallback callback,
                                                      DSSSignServerParams params) {
        if (callback != null) {
            callback.success(params);
        } else {
            AppLogger.logWarn(TAG, "DSSPolicySignServerNetworkCallback is null");
        }
    }

    private static void invokePolicySuccess(DSSPolicyNetworkCallback callback, DSSParams params) {
        if (callback != null) {
            callback.success(params);
        } else {
            AppLogger.logWarn(TAG, "DSSPolicyNetworkCallback is null");
        }
    }

    private static void invokeApiVersionsSuccess(DSSAPIVersionsCallback callback, String[] versions) {
        if (callback != null) {
            callback.success(versions);
        } else {
            AppLogger.logWarn(TAG, "DSSAPIVersionsCallback is null");
        }
    }

    private static void invokeSignResultsSuccess(DSSSignResultNetworkCallback callback,
                                                 DSSOperationsManager.SignResults[] signResults) {
        if (callback != null) {
            callback.success(signResults);
        } else {
            AppLogger.logWarn(TAG, "DSSSignResultNetworkCallback is null");
        }
    }

    private static void invokeOperationsInfoSuccess(DSSOperationsInfoCallback callback,
                                                    DSSOperationInfo[] operations) {
        if (callback != null) {
            callback.success(operations);
        } else {
            AppLogger.logWarn(TAG, "DSSOperationsInfoCallback is null");
        }
    }

    private static void invokeOperationsSuccess(DSSOperationsNetworkCallback callback,
                                                DSSOperation[] operations) {
        if (callback != null) {
            callback.success(operations);
        } else {
            AppLogger.logWarn(TAG, "DSSOperationsNetworkCallback is null");
        }
    }

    private static void invokeDevicesSuccess(DSSDevicesNetworkCallback callback,
                                             DSSDevice[] devices) {
        if (callback != null) {
            callback.success(devices);
        } else {
            AppLogger.logWarn(TAG, "DSSDevicesNetworkCallback is null");
        }
    }

    private static void invokeDeviceSuccess(DSSDeviceNetworkCallback callback, DSSDevice device) {
        if (callback != null) {
            callback.success(device);
        } else {
            AppLogger.logWarn(TAG, "DSSDeviceNetworkCallback is null");
        }
    }

    private static void invokeUserSuccess(DSSUserCallback callback, DSSUser user) {
        if (callback != null) {
            callback.success(user);
        } else {
            AppLogger.logWarn(TAG, "DSSUserCallback is null");
        }
    }

    private static void invokePdfSuccess(DSSPDFNetworkCallback callback,
                                         File documentData, int pageCount) {
        if (callback != null) {
            callback.success(documentData, pageCount);
        } else {
            AppLogger.logWarn(TAG, "DSSPDFNetworkCallback is null");
        }
    }

    private static void invokeBinaryDataSuccess(DSSGetDocumentBinaryDataCallback callback, File data) {
        if (callback != null) {
            callback.success(data);
        } else {
            AppLogger.logWarn(TAG, "DSSDocumentBinaryDataCallback is null");
        }
    }

    private static void invokeDeviceApprovalSuccess(DSSDeviceApprovalCallback callback,
                                                    DSSDevicesManager.Action action) {
        if (callback != null) {
            callback.success(action);
        } else {
            AppLogger.logWarn(TAG, "DSSDeviceApprovalCallback is null");
        }
    }

    private static void invokeKeyInfoBackupSuccess(DSSKeyInfoBackupCallback callback, String base64) {
        if (callback != null) {
            callback.success(base64);
        } else {
            AppLogger.logWarn(TAG, "DSSKeyInfoBackupCallback is null");
        }
    }

    private static void invokeUserBackupSuccess(DSSUserBackupCallback callback, String base64) {
        if (callback != null) {
            callback.success(base64);
        } else {
            AppLogger.logWarn(TAG, "DSSUserBackupCallback is null");
        }
    }

    private static void invokeKeyInfoSuccess(DSSKeyInfoCallback callback,
                                             DSSUser user, KeyInfo keyInfo) {
        if (callback != null) {
            callback.success(user, keyInfo);
        } else {
            AppLogger.logWarn(TAG, "DSSKeyInfoCallback is null");
        }
    }

    private static void invokeKeyInfoRestorationSuccess(DSSKeyInfoRestorationCallback callback,
                                                        KeyInfo keyInfo) {
        if (callback != null) {
            callback.success(keyInfo);
        } else {
            AppLogger.logWarn(TAG, "DSSKeyInfoRestorationCallback is null");
        }
    }

    private static void invokePfxSuccess(DSSPfxNetworkCallback callback, byte[] pfx) {
        if (callback != null) {
            callback.success(pfx);
        } else {
            AppLogger.logWarn(TAG, "DSSPfxNetworkCallback is null");
        }
    }

    /**
     * A request goes to error rather than success when either onlineConfirmationResult or
     * offlineError is set. For example, offlineError present with onlineConfirmationResult null
     * still calls callback.error(request); only when both are null does success(request) run. The
     * same request object is passed in both cases.
     */
    private static void invokeApproveRequestSuccess(DSSApproveRequestNetworkCallback
                                                            callback,
                                                    DSSOperationsManager.ApproveRequest request) {
        if (callback != null) {
            if (request.onlineConfirmationResult != null || request.offlineError != null) {
                callback.error(request);
            } else {
                callback.success(request);
            }
        } else {
            AppLogger.logWarn(TAG, "DSSApproveRequestCallback is null");
        }
    }

    private static void invokeImportPfxSuccess(DSSImportPfxCallback callback) {
        if (callback != null) {
            callback.success();
        } else {
            AppLogger.logWarn(TAG, "DSSImportPfxCallback is null");
        }
    }

    private static void invokeDocumentIdSuccess(DSSDocumentIdNetworkCallback callback,
                                                String documentId) {
        if (callback != null) {
            callback.success(documentId);
        } else {
            AppLogger.logWarn(TAG, "DSSDocumentIdNetworkCallback is null");
        }
    }

    private static void invokeExportPfxSuccess(DSSExportPfxCallback callback) {
        if (callback != null) {
            callback.success();
        } else {
            AppLogger.logWarn(TAG, "DSSCertificateArchiveCallback is null");
        }
    }

    private static void invokeCertificatesSuccess(DSSCertificatesNetworkCallback callback,
                                                  DSSCertificate[] certificates) {
        if (callback != null) {
            callback.success(certificates);
        } else {
            AppLogger.logWarn(TAG, "DSSCertificatesNetworkCallback is null");
        }
    }

    private static void invokeDeletePfxSuccess(DSSDeletePfxCallback callback) {
        if (callback != null) {
            callback.success();
        } else {
            AppLogger.logWarn(TAG, "DSSDeletePfxCallback is null");

        }
    }

    private static void invokeCertificateSuccess(DSSCertificateNetworkCallback callback,
                                                 DSSCertificate certificate) {
        if (callback != null) {
            callback.success(certificate);
        } else {
            AppLogger.logWarn(TAG, "DSSCertificateNetworkCallback is null");
        }
    }

    /**
     * previousTask is passed straight to onTaskCreated, which is declared on DSSAnyCallback
     * itself, so no cast or type test is needed as in the error dispatchers.
     */
    private static void invokeTaskCreated(DSSAnyCallback callback, AsyncTask previousTask) {
        AppLogger.logDebug(TAG, "Notifying that task has been created");
        if (callback != null) {
            callback.onTaskCreated(previousTask);
        } else {
            AppLogger.logDebug(TAG, "DSSAnyCallback is null");
        }
    }

    private static void invokeSignCertificateRequestSuccess(DSSSignCertificateRequestCallback
                                                                    callback,
                                                            DSSUser user, DSSCertificate
                                                                    certificate,
                                                            KeysSource source) {
        if (callback != null) {
            callback.success(user, certificate, source);
        } else {
            AppLogger.logWarn(TAG, "DSSSignCertificateRequestCallback is null");
        }
    }

    private static void invokeBytesDownloaded(DSSDocumentDataReceiver callback,
                                              int receivedBytes, int fullFileSize) {
        if (callback != null) {
            callback.onSomeBytesDownloaded(receivedBytes, fullFileSize);
        } else {
            AppLogger.logWarn(TAG, "DSSPDFNetworkCallback is null");
        }
    }

    /**
     * DSSNetworkErrorHandler is tested first, so a callback implementing both interfaces gets the
     * network-specific error method. A null callback fails both instanceof tests and is only
     * logged.
     */
    private static void dispatchNetworkError(DSSAnyCallback callback,
                                             DSSNetworkError error) {
        if (callback instanceof DSSNetworkErrorHandler) {
            ((DSSNetworkErrorHandler) callback).error(error);
        } else if (callback instanceof DSSErrorsHandler) {
            ((DSSErrorsHandler) callback).error(error);
        } else {
            AppLogger.logWarn(TAG, "Invalid callback " + callback);
        }
    }

    /**
     * Delivers error to the appropriate callback
     *
     * @param callback Dispatches according to the callback type
     * @param error    DSS error object
     */
    private static void dispatchError(DSSAnyCallback callback, DSSError error) {
        // Same ordering rule as dispatchNetworkError: DSSErrorHandler wins over DSSErrorsHandler,
        // and a null callback falls through to the warning.
        if (callback instanceof DSSErrorHandler) {
            ((DSSErrorHandler) callback).error(error);
        } else if (callback instanceof DSSErrorsHandler) {
            ((DSSErrorsHandler) callback).error(error);
        } else {
            AppLogger.logWarn(TAG, "Invalid callback " + callback);
        }
    }

    /**
     * Runs on the main thread. Extracting here empties the saved slot whether or not the callback
     * can take the error, so a mismatched callback is dropped rather than kept for a later
     * attempt.
     */
    private void deliverSavedNetworkError(DSSNetworkError error) {
        DSSAnyCallback callback = extractCallback();
        if (callback instanceof DSSNetworkErrorHandler) {
            ((DSSNetworkErrorHandler) callback).error(error);
        } else if (callback instanceof DSSErrorsHandler) {
            ((DSSErrorsHandler) callback).error(error);
        } else {
            AppLogger.logWarn(TAG, "Invalid callback " + callback);
        }
    }

    /**
     * Adds a third branch beyond dispatchError: a saved DSSSignCertificateRequestCallback receives
     * the error with a null KeysSource, because this path has no source to give. Callers that know
     * the source use finishWithError(DSSError, KeysSource).
     */
    private void deliverSavedError(DSSError error) {
        DSSAnyCallback callback = extractCallback();
        if (callback instanceof DSSErrorHandler) {
            ((DSSErrorHandler) callback).error(error);
        } else if (callback instanceof DSSErrorsHandler) {
            ((DSSErrorsHandler) callback).error(error);
        } else if (callback instanceof DSSSignCertificateRequestCallback) {
            ((DSSSignCertificateRequestCallback) callback).error(error, null);
        } else {
            AppLogger.logWarn(TAG, "Invalid callback " + callback);
        }
    }

    /**
     * Only the sign-certificate callback accepts an error together with a source, so any other
     * saved type is logged as invalid after being removed from the slot.
     */
    private void deliverSavedSignNetworkError(DSSNetworkError error, KeysSource source) {
        DSSAnyCallback callback = extractCallback();
        if (callback instanceof DSSSignCertificateRequestCallback) {
            ((DSSSignCertificateRequestCallback) callback).error(error, source);
        } else {
            AppLogger.logWarn(TAG, "Invalid callback " + callback);
        }
    }

    private void deliverSavedSignError(DSSError error, KeysSource source) {
        DSSAnyCallback callback = extractCallback();
        if (callback instanceof DSSSignCertificateRequestCallback) {
            ((DSSSignCertificateRequestCallback) callback).error(error, source);
        } else {
            AppLogger.logWarn(TAG, "Invalid callback " + callback);
        }
    }

    static {
        // Runs once at class initialization. Looper.getMainLooper() returns the main looper from
        // any thread, so the Handler is bound to the main thread whichever thread first loads this
        // class.
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
