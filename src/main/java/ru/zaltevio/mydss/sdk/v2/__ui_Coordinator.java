/*
 * Launches the SDK's screens and hands their results back to the caller's callback. Each start or
 * show method packs its arguments into a Bundle under "dsssdk_extra_" keys and sends it through
 * launchActivity. Methods that take a DSSUser store it in currentUser instead of the bundle, and
 * the launched activities read it back through getCurrentUser. When a screen finishes, a deliver
 * method checks that the callback saved in the CallbackInvoker base has the expected type and only
 * then extracts and invokes it. One shared instance is kept in a static field, created on the
 * first getInstance call and dropped by destroy.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceApprovalCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSExternalCertificatesCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignCertificateRequestCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

final class __ui_Coordinator extends CallbackInvoker {

    /**
     * Static so that the activities started here can reach the same coordinator and its stored
     * user; the lint suppression is needed because the instance holds a Context. After destroy,
     * the next getInstance builds a new instance, which reads the app context again.
     */
    @SuppressLint({"StaticFieldLeak"})
    protected static __ui_Coordinator instance = null;

    /**
     * Taken from _MyDssCore when the instance is built; if it is null then, every launch fails
     * with DSSError(24) instead of starting an activity.
     */
    protected Context appContext;

    /**
     * Set just before launching by each method that takes a DSSUser; startRegistration,
     * showSecurityWarnings and showExternalCertificates leave it unchanged.
     */
    private DSSUser currentUser;

    /**
     * Sent to DSSCommonActivity as its name() string under "dsssdk_extra_desired_action", so
     * renaming a constant changes the value the activity receives.
     */
    protected enum Action {
        SubmitPassword,
        ChangeProtectionMethod,
        AcceptAccountChanges,
        Revoke,
        SignCertificateRequest,
        RestoreFromBackup,
        InstallCertificate
    }

    /**
     * Sent as its name() string under "dsssdk_extra_registration_way"; startApprovalStatusCheck
     * always sends CheckApprovalStatus.
     */
    protected enum RegistrationWay {
        Online,
        KInit,
        AnotherDevice,
        CheckApprovalStatus
    }

    private __ui_Coordinator() {
        this.appContext = null;
        this.currentUser = null;
        this.appContext = _MyDssCore.getContext();
    }

    protected static __ui_Coordinator getInstance() {
        if (instance == null) {
            instance = new __ui_Coordinator();
        }
        return instance;
    }

    protected static void destroy() {
        instance = null;
    }

    /**
     * A null activity is allowed, and the app context starts the screen instead. The null check on
     * the app context comes first, so no intent is built when there is nothing to start it from.
     */
    private void launchActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Context context = activity;
        // No animation; without an activity the app context starts it in a new task
        int i = 65536;
        if (this.appContext == null) {
            AppLogger.logError("UICoordinator", "App context is null, quitting");
            finishWithError(new DSSError(24));
            return;
        }
        if (activity == null) {
            context = this.appContext;
            // Android refuses to start an activity from a non-Activity context without the
            // new-task flag, which is why this value replaces the default here.
            i = 268500992;
        }
        Intent intent = new Intent(context, cls);
        intent.addFlags(i);
        // Every caller in this class passes a bundle, even an empty one, so this check only guards
        // against a null.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    protected DSSUser getCurrentUser() {
        return this.currentUser;
    }

    public void showExternalCertificates(Activity activity) {
        launchActivity(activity, __ui_activities_DSSExternalCertificatesActivity.class, new Bundle());
    }

    /**
     * A null registrationWay throws NullPointerException at name(). The other values, including
     * the serializable ones, are stored as given even when null. currentUser is not touched.
     */
    protected void startRegistration(Activity activity, String str, String str2, String str3, String str4, String str5, PushNotificationData pushNotificationData, boolean z, String str6, float f, RegistrationWay registrationWay, DSSQRCodeKinit dSSQRCodeKinit) {
        Bundle bundle = new Bundle();
        bundle.putString("dsssdk_extra_external_id", str);
        bundle.putString("dsssdk_extra_alias", str2);
        bundle.putString("dsssdk_extra_key_name", str3);
        bundle.putString("dsssdk_extra_service_url", str4);
        bundle.putString("dsssdk_extra_device_name", str5);
        bundle.putSerializable("dsssdk_extra_push_notification_data", pushNotificationData);
        bundle.putBoolean("dsssdk_extra_is_password_required", z);
        bundle.putString("dsssdk_extra_uid", str6);
        bundle.putFloat("dsssdk_extra_checking_interval", f);
        bundle.putString("dsssdk_extra_registration_way", registrationWay.name());
        bundle.putSerializable("dsssdk_extra_dss_qr_code_kinit", dSSQRCodeKinit);
        launchActivity(activity, __ui_activities_DSSRegistrationActivity.class, bundle);
    }

    /**
     * The bundle stays empty because the user reaches the activity only through currentUser.
     */
    protected void showAwaitingDevice(Activity activity, DSSUser dSSUser) {
        Bundle bundle = new Bundle();
        this.currentUser = dSSUser;
        launchActivity(activity, __ui_activities_DSSAwaitingDeviceActivity.class, bundle);
    }

    /**
     * Reuses the registration screen with only the interval and the CheckApprovalStatus way; the
     * other registration extras are absent, and the user is passed through currentUser.
     */
    protected void startApprovalStatusCheck(Activity activity, DSSUser dSSUser, float f) {
        Bundle bundle = new Bundle();
        this.currentUser = dSSUser;
        bundle.putFloat("dsssdk_extra_checking_interval", f);
        bundle.putString("dsssdk_extra_registration_way", RegistrationWay.CheckApprovalStatus.name());
        launchActivity(activity, __ui_activities_DSSRegistrationActivity.class, bundle);
    }

    protected void startRenew(Activity activity, DSSUser dSSUser, String str, String str2) {
        this.currentUser = dSSUser;
        Bundle bundle = new Bundle();
        bundle.putString("dsssdk_extra_device_name", str2);
        bundle.putString("dsssdk_extra_key_name", str);
        launchActivity(activity, __ui_activities_DSSRenewActivity.class, bundle);
    }

    /**
     * For example, startSignOperation(a, user, "id", null, true, false, true) sends sign mode
     * "Online", with selection enabled, the snippet not skipped and the certificate check on.
     */
    protected void startSignOperation(Activity activity, DSSUser dSSUser, String str, DSSOperationsManager.SignMode signMode, boolean z, boolean z2, boolean z3) {
        if (signMode == null) {
            signMode = DSSOperationsManager.SignMode.Online;
        }
        this.currentUser = dSSUser;
        Bundle bundle = new Bundle();
        bundle.putString("dsssdk_extra_operation_id", str);
        bundle.putString("dsssdk_extra_sign_mode", signMode.name());
        bundle.putBoolean("dsssdk_extra_is_selection_enabled", z);
        bundle.putBoolean("dsssdk_extra_is_skipping_snippet", z2);
        bundle.putBoolean("dsssdk_extra_check_certificate", z3);
        launchActivity(activity, __ui_activities_DSSOperationActivity.class, bundle);
    }

    /**
     * Opens the same activity as startSignOperation, but sends sign params, document ids and an
     * offline flag instead of an operation id and a sign mode.
     */
    protected void startDocumentSigning(Activity activity, DSSUser dSSUser, ArrayList<String> arrayList, DSSOperationsManager.SignParams signParams, boolean z) {
        this.currentUser = dSSUser;
        Bundle bundle = new Bundle();
        bundle.putSerializable("dsssdk_extra_sign_params", signParams);
        bundle.putStringArrayList("dsssdk_extra_document_ids", arrayList);
        bundle.putBoolean("dsssdk_extra_is_signing_offline", z);
        launchActivity(activity, __ui_activities_DSSOperationActivity.class, bundle);
    }

    protected void startCommonAction(Activity activity, DSSUser dSSUser, Action action, DSSCertificate dSSCertificate, KeysSourceIdentifier keysSourceIdentifier, boolean z) {
        Bundle bundle = new Bundle();
        this.currentUser = dSSUser;
        bundle.putString("dsssdk_extra_desired_action", action.name());
        // The certificate and the keys source are put only when non-null, so for a null argument
        // the activity finds no such key at all.
        if (dSSCertificate != null) {
            bundle.putSerializable("dsssdk_extra_certificate_request", dSSCertificate);
        }
        if (keysSourceIdentifier != null) {
            bundle.putParcelable("dsssdk_extra_keys_source_identifier", keysSourceIdentifier);
        }
        bundle.putBoolean("dsssdk_extra_is_password_required", z);
        launchActivity(activity, __ui_activities_DSSCommonActivity.class, bundle);
    }

    protected void showSecurityWarnings(Activity activity, boolean z, boolean z2, boolean z3, boolean z4) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("dsssdk_extra_is_development_mode", z);
        bundle.putBoolean("dsssdk_extra_is_root_warning", z2);
        bundle.putBoolean("dsssdk_extra_no_antivirus", z3);
        bundle.putBoolean("dsssdk_extra_spy_apps", z4);
        launchActivity(activity, __ui_activities_DSSSecurityWarningsActivity.class, bundle);
    }

    /**
     * Every deliver method follows the same pattern. If the saved callback has the wrong type or
     * is missing, the method only logs it and never calls extractCallback.
     */
    protected void deliverDeviceResult(DSSDevicesManager.Action action) {
        if (getSavedCallback() instanceof DSSDeviceApprovalCallback) {
            CallbackInvoker.finishWithSuccess((DSSDeviceApprovalCallback) extractCallback(), action);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for device processing: " + getSavedCallback());
        }
    }

    /**
     * Error path of the approve-request flow: it expects the same callback type as
     * deliverApproveRequestResult, but calls its error method with the request.
     */
    protected void deliverApproveRequestError(DSSOperationsManager.ApproveRequest approveRequest) {
        if (getSavedCallback() instanceof DSSApproveRequestNetworkCallback) {
            ((DSSApproveRequestNetworkCallback) extractCallback()).error(approveRequest);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for processing operation: " + getSavedCallback());
        }
    }

    protected void deliverRegistrationResult(DSSUser dSSUser) {
        if (getSavedCallback() instanceof DSSUserCallback) {
            CallbackInvoker.finishWithSuccess((DSSUserCallback) extractCallback(), dSSUser);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for completing registration: " + getSavedCallback());
        }
    }

    /**
     * Calls success directly rather than through finishWithSuccess, passing the user, certificate
     * and keys source together.
     */
    protected void deliverSignCertificateRequestResult(DSSUser dSSUser, DSSCertificate dSSCertificate, KeysSource keysSource) {
        if (getSavedCallback() instanceof DSSSignCertificateRequestCallback) {
            ((DSSSignCertificateRequestCallback) extractCallback()).success(dSSUser, dSSCertificate, keysSource);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for signing a request: " + getSavedCallback());
        }
    }

    protected void deliverExternalCertificates(DSSCertificate[] dSSCertificateArr) {
        if (getSavedCallback() instanceof DSSExternalCertificatesCallback) {
            ((DSSExternalCertificatesCallback) extractCallback()).success(dSSCertificateArr);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for signing a request: " + getSavedCallback());
        }
    }

    protected void deliverSignResults(DSSOperationsManager.SignResults[] signResultsArr) {
        if (getSavedCallback() instanceof DSSSignResultNetworkCallback) {
            ((DSSSignResultNetworkCallback) extractCallback()).success(signResultsArr);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for signing documents: " + getSavedCallback());
        }
    }

    protected void deliverApproveRequestResult(DSSOperationsManager.ApproveRequest approveRequest) {
        if (getSavedCallback() instanceof DSSApproveRequestNetworkCallback) {
            ((DSSApproveRequestNetworkCallback) extractCallback()).success(approveRequest);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for processing operation: " + getSavedCallback());
        }
    }

    protected void deliverRenewResult(DSSUser dSSUser) {
        if (getSavedCallback() instanceof DSSUserCallback) {
            CallbackInvoker.finishWithSuccess((DSSUserCallback) extractCallback(), dSSUser);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for completing renew: " + getSavedCallback());
        }
    }

    /**
     * Synchronized on the coordinator. The callback is not invoked here but handed to _MyDssCore's
     * initDeveloperSettings, and a missing callback is logged as an error rather than a warning.
     */
    protected void deliverInitializationResult() {
        synchronized (this) {
            if (getSavedCallback() instanceof _MyDssCore.InitializationCallback) {
                _MyDssCore.InitializationCallback initializationCallback = (_MyDssCore.InitializationCallback) extractCallback();
                _MyDssCore.getInstance().initDeveloperSettings(initializationCallback);
            } else {
                AppLogger.logError("UICoordinator", "Callback is lost, cannot notify about results");
            }
        }
    }

    /**
     * Unlike deliverRegistrationResult and deliverRenewResult, this calls success on the callback
     * directly instead of going through CallbackInvoker.finishWithSuccess.
     */
    protected void deliverUser(DSSUser dSSUser) {
        if (getSavedCallback() instanceof DSSUserCallback) {
            ((DSSUserCallback) extractCallback()).success(dSSUser);
        } else {
            AppLogger.logWarn("UICoordinator", "Wrong callback for working with DSSUser: " + getSavedCallback());
        }
    }
}
