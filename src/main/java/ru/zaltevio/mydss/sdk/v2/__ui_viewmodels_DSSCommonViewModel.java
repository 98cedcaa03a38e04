package ru.zaltevio.mydss.sdk.v2;

import android.content.Intent;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignCertificateRequestCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * One action on a user behind its password (__ui_Coordinator.startCommonAction): the password is asked first
 * (-11), then the action runs and the user goes back through the saved callback. States for the activity: 2 shows
 * the account changes to accept, 3 sends the acceptance, 1 and 4 ask for a new password. SignCertificateRequest asks
 * the NFC token's PIN (-25), awaits the token (-26) and signs the waiting request with a key pair made on it; a token
 * without a PUK is given one, which the result's keys source carries. InstallCertificate ends in error 34.
 */
public final class __ui_viewmodels_DSSCommonViewModel extends NfcModel {
    private __ui_Coordinator.Action action;
    private DSSQRCodeVerification verificationCode;
    private DSSCertificate request;

    @Override
    protected boolean initialize(Intent intent) {
        try {
            action = __ui_Coordinator.Action.valueOf(intent.getStringExtra("dsssdk_extra_desired_action"));
            request = (DSSCertificate) intent.getSerializableExtra("dsssdk_extra_certificate_request");
            keysSourceIdentifier = intent.getParcelableExtra("dsssdk_extra_keys_source_identifier");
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
        if (getStateValue() == 0 && action == __ui_Coordinator.Action.SignCertificateRequest) {
            requestPinForKeys(CredentialsType.REQUIRED_PIN_FOR_KEYS);
        } else if (getStateValue() == 0) {
            setState(action == __ui_Coordinator.Action.AcceptAccountChanges ? 2 : -11);
        }
    }

    /**
     * The password is kept (encrypted in memory) for the actions that store the user with it; a token's PIN goes to
     * the token's keys source.
     */
    @Override
    protected DSSError provideCredentials(String password) {
        if (getStateValue() == -25) { // the token's PIN
            return super.provideCredentials(password);
        }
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
        if (action == __ui_Coordinator.Action.SignCertificateRequest) {
            signRequest();
        } else {
            closeWithError(new DSSError(34));
        }
    }

    @Override
    void provideKeysPin(String keysPin) {
        if (action == __ui_Coordinator.Action.SignCertificateRequest) {
            keysSource = new KeysSourceRutokenNFC(keysPin);
            setState(-26);
        } else {
            closeWithError(new DSSError(34));
        }
    }

    private void signRequest() {
        DSSCertificatesManagerNonQual.signCertificateRequest(user, request, keysSource, new DSSSignCertificateRequestCallback() {
            @Override
            public void success(DSSUser signer, DSSCertificate certificate, KeysSource source) {
                setState(-1);
                __ui_Coordinator.getInstance().deliverSignCertificateRequestResult(signer, certificate, source);
            }

            @Override
            public void error(DSSError error, KeysSource source) {
                // A token that has no PUK yet (51) gets one, and the key pair is made again with it.
                if (error.getType() == 51 && source instanceof KeysSourcePukInitializable
                        && ((KeysSourcePukInitializable) source).getPuk() == null) {
                    ((KeysSourcePukInitializable) source).setPuk(String.format(java.util.Locale.ROOT, "%08d",
                            new java.security.SecureRandom().nextInt(100000000)));
                    signRequest();
                    return;
                }
                setState(-1);
                __ui_Coordinator.getInstance().finishWithError(error, source);
            }

            @Override
            public void error(DSSNetworkError error, KeysSource source) {
                setState(-1);
                __ui_Coordinator.getInstance().finishWithError(error, source);
            }
        });
    }

    @Override
    boolean hasPinProtection() {
        return false;
    }
}
