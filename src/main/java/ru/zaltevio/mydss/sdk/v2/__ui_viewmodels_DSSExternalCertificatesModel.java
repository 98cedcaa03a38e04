package ru.zaltevio.mydss.sdk.v2;

import java.util.ArrayList;
import java.util.List;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

/**
 * Reads the certificates of an NFC card (__ui_Coordinator.showExternalCertificates): the card's PIN is asked
 * (-25), the card is awaited (-26), its containers' certificates are read when it is held to the phone (-20) and
 * handed to the saved callback.
 */
public final class __ui_viewmodels_DSSExternalCertificatesModel extends NfcModel {
    private final List<DSSCertificate> certificates = new ArrayList<>();

    @Override
    protected void resolveNextState() {
        if (getStateValue() == 0) {
            setState(-25);
        }
    }

    @Override
    protected void checkRecognizedQR(DSSQRCode qrCode) {
        closeWithError(new DSSError(18));
    }

    @Override
    void provideKeysPin(String keysPin) {
        keysSource = new KeysSourceRutokenNFC(keysPin);
        setState(-26);
    }

    @Override
    void actionAfterDetectedTag() {
        List<String> containers = KeysSourceRutokenNFC.listCardContainers();
        if (containers == null) {
            closeWithError(new DSSError(37));
            return;
        }
        String pin = ((KeysSourcePinAccessible) keysSource).getPin();
        certificates.clear();
        for (String container : containers) {
            int[] error = new int[1];
            byte[] content = DSSNativeLibraryWrapper.getCertificate(container, 80, container, pin, error);
            if (content != null && error[0] == 0) {
                DSSCertificate certificate = new DSSCertificate();
                certificate.containerName = container;
                certificate.content = ByteUtils.base64Encode(content);
                certificates.add(certificate);
            }
        }
        postState(-20);
    }

    void certificateLoaded() {
        setState(-1);
        __ui_Coordinator.getInstance().deliverExternalCertificates(certificates.toArray(new DSSCertificate[0]));
    }

    @Override
    boolean isFingerprintForPin() {
        return false;
    }

    @Override
    boolean hasPinProtection() {
        return true;
    }
}
