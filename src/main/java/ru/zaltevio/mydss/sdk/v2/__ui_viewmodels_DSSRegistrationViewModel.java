/*
 * Runs the registration of a new DSS user in one of the registration ways read from the launching
 * intent: Online, KInit (from a QR code), AnotherDevice or CheckApprovalStatus. resolveNextState
 * starts the flow. It either validates a Kinit code, polls approval status, or creates the user on
 * a worker thread. A created user that is not yet activated first gets the activation code length,
 * kept in reserved. After that it goes through the password step in proceedWithUser and is stored
 * by storeUser. It then either waits for approval or is handed to the coordinator. The inherited
 * fields are shared by the callbacks: user, kInit, reserved, credentialsType, protectionItem and
 * statusCheckupTimer. Every callback registers its task with addTask and ends in closeWithError on
 * failure.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

public final class __ui_viewmodels_DSSRegistrationViewModel extends QrScannerViewModel {

    private String externalId;
    private String deviceName;
    private String alias;
    private String keyName;
    private String serviceUrl;
    private PushNotificationData pushNotificationData;
    private __ui_Coordinator.RegistrationWay registrationWay;
    /**
     * When true, the password step is shown even if no password policy applies; see
     * proceedWithUser.
     */
    private boolean passwordRequired;
    /**
     * Passed to the SDK only when registering with approval from another device.
     */
    private String uid;
    /**
     * Seconds between automatic approval checks; 0 turns automatic rescheduling off.
     */
    private float checkingInterval;

    @Override
    protected boolean initialize(Intent intent) {
        try {
            // valueOf throws for a missing or unknown name, which lands in the catch below and
            // makes initialization fail.
            registrationWay = __ui_Coordinator.RegistrationWay.valueOf(intent.getStringExtra("dsssdk_extra_registration_way"));
            if (!super.initialize(intent)) {
                return false;
            }
            externalId = intent.getStringExtra("dsssdk_extra_external_id");
            alias = intent.getStringExtra("dsssdk_extra_alias");
            keyName = intent.getStringExtra("dsssdk_extra_key_name");
            serviceUrl = intent.getStringExtra("dsssdk_extra_service_url");
            deviceName = intent.getStringExtra("dsssdk_extra_device_name");
            pushNotificationData = (PushNotificationData) intent.getSerializableExtra("dsssdk_extra_push_notification_data");
            passwordRequired = intent.getBooleanExtra("dsssdk_extra_is_password_required", false);
            uid = intent.getStringExtra("dsssdk_extra_uid");
            checkingInterval = intent.getFloatExtra("dsssdk_extra_checking_interval", 0);
            kInit = (DSSQRCodeKinit) intent.getSerializableExtra("dsssdk_extra_dss_qr_code_kinit");
            // A negative interval is clamped to 0, so for example -5 means no automatic rechecks
            // rather than an immediately firing timer.
            if (checkingInterval < 0) {
                checkingInterval = 0;
            }
            // CheckApprovalStatus returns before the key name, URL and device name checks, so
            // those extras may be absent for it.
            if (registrationWay == __ui_Coordinator.RegistrationWay.CheckApprovalStatus) {
                return true;
            }
            // The service URL may be missing only for KInit, because that way takes the URL from
            // the QR code in createUser.
            if (keyName == null || (serviceUrl == null && registrationWay != __ui_Coordinator.RegistrationWay.KInit) || deviceName == null) {
                AppLogger.logError("DSSRegistrationViewModel", "Missing required parameter(s)");
                return false;
            }
            return true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSRegistrationViewModel", "Caught exception while parsing intent", e);
        }
        return false;
    }

    @Override
    protected boolean isUserRequiredImmediately() {
        // Only the approval-status way needs an existing user from the start, since it calls
        // checkApprovalStatus right away.
        return registrationWay == __ui_Coordinator.RegistrationWay.CheckApprovalStatus;
    }

    @Override
    protected void resolveNextState() {
        // Acts only from the initial state 0. KInit without a code in the intent moves to state
        // -21, otherwise the supplied code is validated directly.
        if (getStateValue() == 0) {
            if (registrationWay == __ui_Coordinator.RegistrationWay.KInit) {
                if (kInit == null) {
                    setState(-21);
                } else {
                    checkRecognizedQR(kInit);
                }
            } else if (registrationWay == __ui_Coordinator.RegistrationWay.CheckApprovalStatus) {
                setState(-2);
                checkApprovalStatus(false);
            } else {
                createUserAsync();
            }
        }
    }

    @Override
    protected void saveUser() {
        super.saveUser();

        // Moves to state -2 after the parent's save, then persists the user.
        setState(-2);
        storeUser();
    }

    /**
     * Decrypts the password kept earlier by setEncryptedPassword and stores the user under
     * keyName. On success the stored user replaces user and any protectionItem is persisted.
     * AnotherDevice then goes on to wait for approval. Online and KInit reset the user before
     * delivering, and any other way delivers it as returned.
     */
    private void storeUser() {
        String password = getDecryptedPasswordAsString();
        if (password == null) {
            AppLogger.logError("DSSRegistrationViewModel", "Failed to decrypt previously encrypted password");
            closeWithError(new DSSError(11));
            return;
        }
        SyraVoManagerNonQual.store(user, keyName, password, new DSSUserCallback() {
            @Override
            public void error(DSSError dssError) {
                closeWithError(dssError);
            }

            @Override
            public void onTaskCreated(AsyncTask task) {
                addTask(task);
            }

            @Override
            public void success(DSSUser dssUser) {
                user = dssUser;
                if (protectionItem != null) {
                    AppLogger.logInfo("DSSRegistrationViewModel", "Saved protection data: " + _StorageManager.getInstance().storeProtectionItem(protectionItem));
                }
                if (registrationWay == __ui_Coordinator.RegistrationWay.AnotherDevice) {
                    // Checking approval status
                    checkApprovalStatus(false);
                } else {
                    if (registrationWay == __ui_Coordinator.RegistrationWay.Online || registrationWay == __ui_Coordinator.RegistrationWay.KInit) {
                        user.reset();
                    }
                    deliverResult();
                }
            }

            @Override
            public void error(DSSNetworkError dssNetworkError) {
                closeWithError(dssNetworkError);
            }
        });
    }

    @Override
    protected void checkRecognizedQR(DSSQRCode recognized) {
        // Only a Kinit code is accepted; any other code closes with error 18. An activated code
        // goes straight to user creation. Otherwise the DSS params are fetched from the code's
        // service URL, and their activation code length is kept in reserved before moving to state
        // -11.
        if (recognized instanceof DSSQRCodeKinit) {
            kInit = (DSSQRCodeKinit) recognized;

            setState(-22);
            if (kInit.isActivated()) {
                createUserAsync();
            } else {
                // Activation required. Get DSS Params to know activation code length in order to propagate parameter
                credentialsType = CredentialsType.ACTIVATION_REQUIRED;
                setState(-2);
                DSSPolicyManager.getDSSParams(kInit.serviceUrl, new DSSPolicyNetworkCallback() {
                    @Override
                    public void error(DSSNetworkError dssNetworkError) {
                        closeWithError(dssNetworkError);
                    }

                    @Override
                    public void onTaskCreated(AsyncTask task) {
                        addTask(task);
                    }

                    @Override
                    public void success(DSSParams dssParams) {
                        reserved = dssParams.getActivationCodeLength();
                        setState(-11);
                    }
                });
            }
        } else {
            // QR Code is required to be kInit
            closeWithError(new DSSError(18));
        }
    }

    /**
     * A manual check cancels a pending automatic check first, so the two do not run side by side.
     */
    void checkApprovalStatus(boolean userRequested) {
        AppLogger.logInfo("DSSRegistrationViewModel", "Checking approval status " + (userRequested ? "manually" : "automatically"));
        if (userRequested && statusCheckupTimer != null) {
            // Automatic checkup scheduled -> cancel it
            AppLogger.logInfo("DSSRegistrationViewModel", "Cancelling last auto checking");
            statusCheckupTimer.cancel();
            statusCheckupTimer = null;
        }
        // Posts state 3 unless the flow is already in state -2, which is what resolveNextState and
        // storeUser set before their first automatic check.
        if (getStateValue() != -2) {
            postState(3);
        }
        SyraVoManagerNonQual.checkApprovalStatus(user, new DSSUserCallback() {
            @Override
            public void success(DSSUser result) {
                user = result;
                // A user still needing approval moves to state 2; any other status ends
                // registration with the user.
                if (result.status == DSSDevice.DSSDeviceStatus.ApproveRequired) {
                    setState(2);
                } else {
                    deliverResult();
                }
            }

            @Override
            public void error(DSSNetworkError error) {
                // Error type 8 does not end the flow. Coming from state 3 it becomes 5 for a
                // manual check or 4 for an automatic one, and any other state becomes 2. For
                // example, the first automatic check after storeUser starts in -2 and so lands in
                // 2.
                if (error.getType() == 8) {
                    setState(getStateValue() == 3
                            ? (userRequested ? 5 : 4)
                            : 2);

                    // The Timer is reused between rounds, and its task calls checkApprovalStatus
                    // again on the Timer's thread. For example, an interval of 2.5 seconds
                    // schedules the next check after 2500 ms.
                    if (checkingInterval != 0) {
                        // Scheduling new task for status checkup in N seconds
                        AppLogger.logInfo("DSSRegistrationViewModel", "Scheduling new task for status checkup in " + checkingInterval + " seconds");
                        if (statusCheckupTimer == null) {
                            statusCheckupTimer = new Timer();
                        }
                        statusCheckupTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                checkApprovalStatus(false);
                            }
                        }, (long) (checkingInterval * 1000));
                    }
                } else {
                    closeWithError(error);
                }
            }

            @Override
            public void error(DSSError error) {
                closeWithError(error);
            }

            @Override
            public void onTaskCreated(AsyncTask task) {
                addTask(task);
            }
        });
    }

    /**
     * Sets state -1 before handing the current user to the coordinator.
     */
    void deliverResult() {
        setState(-1);
        __ui_Coordinator.getInstance().deliverRegistrationResult(user);
    }

    /**
     * Goes on once the activation code is accepted: an activated Kinit code creates the user, a created user moves
     * on to its password.
     */
    void registerUser() {
        // user stays null until userCallback succeeds, so a null user means creation has not
        // happened yet.
        if (user == null) {
            createUserAsync();
        } else {
            proceedWithUser();
        }
    }

    /**
     * "Check later": stops the automatic checks and hands the user, still awaiting approval, to the caller.
     */
    void postponeCheckingStatus() {
        if (statusCheckupTimer != null) {
            statusCheckupTimer.cancel();
            statusCheckupTimer = null;
        }
        deliverResult();
    }

    void createUserAsync() {
        AppLogger.logInfo("DSSRegistrationViewModel", "Creating DSSUser: " + registrationWay);
        // Sets state -2 on the calling thread, then runs the SDK create call on a new thread; the
        // result returns through userCallback.
        setState(-2);
        new Thread(this::createUser).start();
    }

    private void createUser() {
        // Only Online, KInit and AnotherDevice create a user here; any other way does nothing.
        switch (registrationWay) {
            case Online:
                SyraVoManagerNonQual.createDSSUser(externalId, alias, serviceUrl, deviceName, pushNotificationData, userCallback);
                break;
            case KInit:
                // KInit takes the service URL from the scanned code, not from the serviceUrl
                // extra.
                SyraVoManagerNonQual.createDSSUserWithInitQR(externalId, alias, kInit, kInit.serviceUrl,
                        deviceName, pushNotificationData, userCallback);
                break;
            case AnotherDevice:
                SyraVoManagerNonQual.createDSSUserWithApproval(externalId, alias, serviceUrl, deviceName, pushNotificationData, uid, userCallback);
                break;
        }
    }

    private void proceedWithUser() {
        // With no password policy and no password demanded, a fixed built-in string is encrypted
        // as the password and the password step is skipped. An encryption failure closes with
        // error 38. Otherwise the weak-password dictionary is loaded and state 1 asks for the
        // password.
        if (getPasswordPolicy() == _Password.PasswordPolicy.NoPolicy && !passwordRequired) {
            // There is no password policy specified -> save password as constant
            if (!setEncryptedPassword("KrB+DDJh,.),7R5V")) {
                closeWithError(new DSSError(38));
            } else {
                // There is no password, no need to save empty array
                protectionItem = null;
                if (getStateValue() != -2) {
                    setState(-2);
                }
                storeUser();
            }
        } else {
            tryExtractWeakPasswordDictionary();
            setState(1);
        }
    }

    /**
     * Shared by all create calls. On success it names the user with keyName. An activated user
     * goes to the password step. Otherwise the DSS params are fetched from the user's service URL,
     * and the activation code length is kept in reserved before moving to state -11. registerUser
     * later sees a non-null user and continues with proceedWithUser.
     */
    DSSUserCallback userCallback = new DSSUserCallback() {
        @Override
        public void error(DSSError dssError) {
            closeWithError(dssError);
        }

        @Override
        public void onTaskCreated(AsyncTask task) {
            addTask(task);
        }

        @Override
        public void success(DSSUser dssUser) {
            AppLogger.logInfo("DSSRegistrationViewModel", "DSSUser has been created");
            user = dssUser;
            user.name = keyName;
            if (user.isActivated()) {
                proceedWithUser();
            } else {
                // Activation required: get activation code length
                DSSPolicyManager.getDSSParams(user.serviceUrl, new DSSPolicyNetworkCallback() {
                    @Override
                    public void error(DSSNetworkError error) {
                        closeWithError(error);
                    }

                    @Override
                    public void onTaskCreated(AsyncTask task) {
                        addTask(task);
                    }

                    @Override
                    public void success(DSSParams params) {
                        reserved = params.activationCodeLength;
                        credentialsType = CredentialsType.ACTIVATION_REQUIRED;
                        setState(-11);
                    }
                });
            }
        }

        @Override
        public void error(DSSNetworkError dssNetworkError) {
            closeWithError(dssNetworkError);
        }
    };
}
