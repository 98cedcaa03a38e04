package ru.zaltevio.mydss.sdk.v2;

import android.net.http.SslCertificate;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

/**
 * Reads the certificates of an NFC card (__ui_Coordinator.showExternalCertificates): the card's PIN is asked
 * (-25), the card is awaited (-26), its containers' certificates are read when it is held to the phone (-20) and
 * handed to the saved callback, each with its container, subject names (CN, O) and validity from its content; a
 * refused read (a wrong PIN) closes with the SDK's error.
 */
public final class __ui_viewmodels_DSSExternalCertificatesModel extends NfcModel {
    private static final int NO_CERTIFICATE = 0x8009000d;
    private final List<DSSCertificate> certificates = new ArrayList<>();

    /** Reading a token needs no account. */
    @Override
    protected boolean isUserRequiredImmediately() {
        return false;
    }

    @Override
    protected void resolveNextState() {
        if (getStateValue() == 0) {
            requestPinForKeys(__ui_viewmodels_DSSViewModelWithUser.CredentialsType.REQUIRED_PIN_FOR_KEYS);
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
            CallbackInvoker.runOnUiThread(() -> closeWithError(new DSSError(37)));
            return;
        }
        String pin = ((KeysSourcePinAccessible) keysSource).getPin();
        certificates.clear();
        for (String container : containers) {
            int[] error = new int[1];
            byte[] content = DSSNativeLibraryWrapper.getCertificate(container, 80, container, pin, error);
            // A container of keys alone has no certificate (NTE_NO_KEY); any other failure (a wrong PIN) refuses the read.
            if (error[0] != 0 && error[0] != NO_CERTIFICATE) {
                DSSError refusal = DSSKeysManagerNonQual.keysError(error[0]);
                CallbackInvoker.runOnUiThread(() -> closeWithError(refusal));
                return;
            }
            if (content != null && error[0] == 0) {
                DSSCertificate certificate = new DSSCertificate();
                certificate.containerName = container;
                certificate.keysSourceIdentifier = KeysSourceIdentifier.rutokenNFC;
                certificate.content = ByteUtils.base64Encode(content);
                certificate.type = DSSCertificate.Type.Crt;
                try {
                    X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(content));
                    SslCertificate.DName subject = new SslCertificate(x509).getIssuedTo();
                    certificate.subjectDN.put("CN", subject.getCName());
                    certificate.subjectDN.put("O", subject.getOName());
                    certificate.notBefore = x509.getNotBefore().getTime() / 1000;
                    certificate.notAfter = x509.getNotAfter().getTime() / 1000;
                } catch (Exception e) {
                    AppLogger.logErrorException("DSSExternalCertificatesModel", "Not an X.509 certificate in " + container, e);
                }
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
        return false;
    }
}
