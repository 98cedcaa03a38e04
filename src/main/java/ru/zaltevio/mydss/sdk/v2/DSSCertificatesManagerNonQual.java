package ru.zaltevio.mydss.sdk.v2;

import java.util.Map;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeletePfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSExportPfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSExternalCertificatesCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSImportPfxCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPfxNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignCertificateRequestCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * Certificate requests made on the server for a user, and the certificates' key pairs on this device: whether they
 * are here, binding a certificate to its key pair, and a copy of the key pair kept on the server as a PFX under a
 * recovery password.
 */
public final class DSSCertificatesManagerNonQual extends CallbackInvoker {
    /**
     * Asks the certification center for a certificate of the given template and name parts; unsigned requests go
     * to certificates/create/unsigned.
     */
    static void createCertificate(DSSUser user, int centerId, String templateId, Map<String, String> dn, boolean unsigned,
                                  DSSCertificateNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManagerNonQual", "createCertificate() for " + user);
        NetworkManager.getInstance().createCertificate(user, centerId, templateId, dn, unsigned, callback);
    }

    /** The user's key pair on this device that the certificate (or its request) was made for, or null. */
    private static KeyInfo keyPairOf(DSSUser user, DSSCertificate certificate) {
        for (KeyInfo keyInfo : _StorageManager.getInstance().findKeyPairs(user.dssUserId)) {
            if ((keyInfo.certificateId != null && keyInfo.certificateId.equals(certificate.dssCertificateId))
                    || (keyInfo.requestId != null && keyInfo.requestId.equals(certificate.dssCertificateRequestId))) {
                return keyInfo;
            }
        }
        return null;
    }

    /** True when the certificate's key pair is on this device, or is kept by the server (not a client certificate). */
    public static boolean isCertificateAccessibleOnThisDevice(DSSUser user, DSSCertificate certificate) {
        return !certificate.isClient || keyPairOf(user, certificate) != null;
    }

    /** True when the certificate is bound to its key pair on this device. */
    public static boolean isCertificateInstalled(DSSUser user, DSSCertificate certificate) {
        KeyInfo keyInfo = keyPairOf(user, certificate);
        return keyInfo != null && keyInfo.isCertificateInstalled();
    }

    /** Binds the issued certificate to the key pair on this device that its request was made with. */
    public static void installCertificate(DSSUser user, DSSCertificate certificate, DSSUserCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManagerNonQual", "installCertificate() for " + user);
        KeyInfo keyInfo = keyPairOf(user, certificate);
        if (keyInfo == null) {
            finishWithError(callback, new DSSError(DSSError.DSS_ERROR_KEY_PAIR_DOES_NOT_EXIST));
            return;
        }
        keyInfo.certificateId = certificate.dssCertificateId;
        if (!_StorageManager.getInstance().updateKeyPair(keyInfo)) {
            finishWithError(callback, new DSSError(DSSError.DSS_ERROR_STORAGE_OPERATION_FAILED));
            return;
        }
        finishWithSuccess(callback, user);
    }

    /**
     * Makes a key pair in the chosen keys source, signs the waiting certificate request with it and sends it to the
     * certification center (certificates/create/client); the key pair is kept against the request. Keys on the phone
     * are made at once; an NFC token's PIN is asked and the token awaited on the SDK's screen first
     * (__ui_activities_DSSCommonActivity, action SignCertificateRequest), and its key pair is bound to the issued
     * certificate.
     */
    public static void signCertificateRequest(DSSUser user, DSSCertificate request, KeysSourceIdentifier identifier,
                                              DSSSignCertificateRequestCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManagerNonQual", "signCertificateRequest() for " + user);
        if (KeysSourceIdentifier.localGeneric.equals(identifier)) {
            signCertificateRequest(user, request, new KeysSourceLocalGeneric(), callback);
            return;
        }
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().startCommonAction(null, user, __ui_Coordinator.Action.SignCertificateRequest, request,
                identifier, false);
    }

    /** Signs the waiting request with a key pair made in the given keys source (its PIN, PUK and media). */
    static void signCertificateRequest(DSSUser user, DSSCertificate request, KeysSource source,
                                       DSSSignCertificateRequestCallback callback) {
        KeyInfo newKeyInfo = new KeyInfo(user.dssUserId);
        newKeyInfo.requestId = request.dssCertificateRequestId;
        newKeyInfo.keysSourceIdentifier = source.getIdentifier();
        String pin = source instanceof KeysSourcePinAccessible ? ((KeysSourcePinAccessible) source).getPin() : null;
        DSSKeysManagerNonQual.createKeyPair(user, newKeyInfo, source, new DSSKeyInfoCallback() {
            @Override
            public void success(DSSUser keyUser, KeyInfo keyInfo) {
                int[] error = new int[1];
                byte[] signed = DSSNativeLibraryWrapper.signCertificateRequest(keyInfo.containerName, 0, pin, null,
                        ByteUtils.base64Decode(request.content), 0, error);
                if (signed == null) {
                    finishWithError(callback, new DSSError(DSSError.DSS_ERROR_NATIVE_FUNCTION_FAILED, error[0]), source);
                    return;
                }
                NetworkManager.getInstance().createSignedCertificate(user, request, signed, new DSSCertificateNetworkCallback() {
                    @Override
                    public void success(DSSCertificate certificate) {
                        // The certificate issued for keys made on an NFC token is bound to them at once: it is the
                        // token's certificate, not one to install on this phone.
                        if (source instanceof KeysSourceNFCRequirable && certificate.dssCertificateId != null) {
                            keyInfo.certificateId = certificate.dssCertificateId;
                            _StorageManager.getInstance().updateKeyPair(keyInfo);
                        }
                        finishWithSuccess(callback, user, certificate, source);
                    }

                    @Override
                    public void error(DSSNetworkError networkError) {
                        finishWithError(callback, networkError, source);
                    }
                });
            }

            @Override
            public void error(DSSError keyError) {
                finishWithError(callback, keyError, source);
            }
        });
    }

    /**
     * Reads the certificates on an NFC token on the SDK's screen (__ui_activities_DSSExternalCertificatesActivity):
     * the token's PIN, then the token held to the phone; each certificate names its container on the token.
     */
    public static void getExternalCertificates(DSSExternalCertificatesCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManagerNonQual", "getExternalCertificates()");
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().showExternalCertificates(null);
    }

    /** The signing's error, with the keys source it was tried with (a token's PUK is read from it). */
    private static void finishWithError(DSSSignCertificateRequestCallback callback, DSSError error, KeysSource source) {
        runOnUiThread(() -> callback.error(error, source));
    }

    private static void finishWithError(DSSSignCertificateRequestCallback callback, DSSNetworkError error, KeysSource source) {
        runOnUiThread(() -> callback.error(error, source));
    }

    /** Saves the certificate's key pair on the server as a PFX protected by the recovery password. */
    public static void exportPfx(DSSUser user, DSSCertificate certificate, byte[] transportKey, String pin,
                                 DSSExportPfxCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManagerNonQual", "exportPfx() for " + user + "; cid = " + certificate.dssCertificateId);
        KeyInfo keyInfo = keyPairOf(user, certificate);
        if (keyInfo == null) {
            finishWithError(callback, new DSSError(DSSError.DSS_ERROR_KEY_PAIR_DOES_NOT_EXIST));
            return;
        }
        if (!keyInfo.isExportable()) {
            finishWithError(callback, new DSSError(DSSError.DSS_ERROR_KEYS_NOT_EXPORTABLE));
            return;
        }
        int[] error = new int[1];
        byte[] pfx = DSSNativeLibraryWrapper.exportPFX(keyInfo.provName, keyInfo.provType, keyInfo.containerName, pin,
                transportKey, 0, error);
        if (pfx == null) {
            finishWithError(callback, new DSSError(DSSError.DSS_ERROR_NATIVE_FUNCTION_FAILED, error[0]));
            return;
        }
        NetworkManager.getInstance().archiveCertificate(user, certificate.dssCertificateId, pfx, callback);
    }

    /** Removes the certificate's PFX from the server. */
    public static void deletePfx(DSSUser user, DSSCertificate certificate, DSSDeletePfxCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManagerNonQual", "deletePfx() for " + user + "; cid = " + certificate.dssCertificateId);
        NetworkManager.getInstance().deleteArchivedCertificate(user, certificate.dssCertificateId, callback);
    }

    /**
     * Restores the certificate's key pair on this device from its PFX on the server, opened with the recovery
     * password, and binds the certificate to it.
     */
    public static void importPfx(DSSUser user, DSSCertificate certificate, byte[] transportKey, String pin,
                                 DSSImportPfxCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManagerNonQual", "importPfx() for " + user + "; cid = " + certificate.dssCertificateId);
        NetworkManager.getInstance().requestArchivedPfx(user, certificate.dssCertificateId, new DSSPfxNetworkCallback() {
            @Override
            public void success(byte[] pfx) {
                KeyInfo keyInfo = new KeyInfo(user.dssUserId);
                int[] error = new int[1];
                int[] nativeError = new int[1];
                String container = DSSNativeLibraryWrapper.importPFX(keyInfo.provName, pin, false, pfx, transportKey, 0, 0,
                        error, nativeError);
                if (container == null || error[0] != 0) {
                    finishWithError(callback, new DSSError(DSSError.DSS_ERROR_NATIVE_FUNCTION_FAILED,
                            nativeError[0] != 0 ? nativeError[0] : error[0]));
                    return;
                }
                keyInfo.containerName = container;
                keyInfo.certificateId = certificate.dssCertificateId;
                if (!_StorageManager.getInstance().storeKeyPair(keyInfo)) {
                    finishWithError(callback, new DSSError(DSSError.DSS_ERROR_STORAGE_OPERATION_FAILED));
                    return;
                }
                finishWithSuccess(callback);
            }

            @Override
            public void error(DSSNetworkError error) {
                finishWithError(callback, error);
            }
        });
    }
}
