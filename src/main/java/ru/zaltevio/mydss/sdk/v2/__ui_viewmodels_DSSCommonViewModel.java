package ru.zaltevio.mydss.sdk.v2;

import android.content.Intent;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * One action on a user behind its password (__ui_Coordinator.startCommonAction): the password is asked first
 * (-11), then the action runs and the user goes back through the saved callback. States for the activity: 2 shows
 * the account changes to accept, 3 sends the acceptance, 1 and 4 ask for a new password. The certificate actions
 * (SignCertificateRequest, InstallCertificate) are not started by anything and end in error 34.
 */
public final class __ui_viewmodels_DSSCommonViewModel extends NfcModel {
    private __ui_Coordinator.Action action;
    private DSSQRCodeVerification verificationCode;

    @Override
    protected boolean initialize(Intent intent) {
        try {
            action = __ui_Coordinator.Action.valueOf(intent.getStringExtra("dsssdk_extra_desired_action"));
            return super.initialize(intent);
        } catch (Exception e) {
            AppLogger.logErrorException("DSSCommonViewModel", "Caught exception while parsing intent", e);
            return false;
        }
    }

    @Override
    protected boolean isUserRequiredImmediately() {
        return true;
    }

    @Override
    protected void resolveNextState() {
        if (getStateValue() == 0) {
            setState(action == __ui_Coordinator.Action.AcceptAccountChanges ? 2 : -11);
        }
    }

    /**
     * The password is kept (encrypted in memory) for the actions that store the user with it.
     */
    @Override
    protected DSSError provideCredentials(String password) {
        DSSError error = SyraVoManagerNonQual.submitPassword(user, password);
        if (error.getType() == 0) {
            if (!setEncryptedPassword(password)) {
                return new DSSError(38);
            }
            setState(-12);
        }
        return error;
    }

    /**
     * Runs the action once the password is accepted.
     */
    void proceedWithAction() {
        switch (action) {
            case SubmitPassword:
                deliver(user);
                break;
            case RestoreFromBackup:
                store(getDecryptedPasswordAsString());
                break;
            case ChangeProtectionMethod:
                setState(4);
                break;
            case AcceptAccountChanges:
                setState(3);
                break;
            case Revoke:
                setState(-2);
                SyraVoManager.revoke(user, userCallback);
                break;
            default:
                closeWithError(new DSSError(34));
        }
    }

    /**
     * The user agreed to the account changes: with a key ready (else its password first) and, when the server
     * wants it, the verification QR code scanned.
     */
    void tryConfirmAccountChanges() {
        if (!checkKey()) {
            return;
        }
        if (user.qRVerificationRequired() && verificationCode == null) {
            setState(-21);
        } else {
            setState(3);
        }
    }

    void confirmAccountChanges() {
        setState(-2);
        SyraVoManagerNonQual.acceptAccountChanges(user, verificationCode, userCallback);
    }

    @Override
    protected void checkRecognizedQR(DSSQRCode qrCode) {
        if (qrCode instanceof DSSQRCodeVerification) {
            verificationCode = (DSSQRCodeVerification) qrCode;
            setState(3);
        } else {
            closeWithError(new DSSError(18));
        }
    }

    /**
     * The new password of ChangeProtectionMethod is set.
     */
    @Override
    protected void saveUser() {
        super.saveUser();
        String password = getDecryptedPasswordAsString();
        if (password == null) {
            closeWithError(new DSSError(11));
            return;
        }
        DSSError error = SyraVoManagerNonQual.changePassword(user, password);
        if (error.getType() != 0) {
            closeWithError(error);
        } else {
            deliver(user);
        }
    }

    private void store(String password) {
        if (password == null) {
            closeWithError(new DSSError(11));
            return;
        }
        setState(-2);
        SyraVoManagerNonQual.store(user, user.name, password, userCallback);
    }

    private void deliver(DSSUser result) {
        setState(-1);
        __ui_Coordinator.getInstance().deliverUser(result);
    }

    private final DSSUserCallback userCallback = new DSSUserCallback() {
        @Override
        public void onTaskCreated(AsyncTask task) {
            addTask(task);
        }

        @Override
        public void success(DSSUser result) {
            deliver(result);
        }

        @Override
        public void error(DSSError error) {
            closeWithError(error);
        }

        @Override
        public void error(DSSNetworkError error) {
            closeWithError(error);
        }
    };

    @Override
    boolean isFingerprintForPin() {
        return false;
    }

    @Override
    void actionAfterDetectedTag() {
        closeWithError(new DSSError(34));
    }

    @Override
    void provideKeysPin(String keysPin) {
        closeWithError(new DSSError(34));
    }

    @Override
    boolean hasPinProtection() {
        return false;
    }
}
