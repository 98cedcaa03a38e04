package ru.zaltevio.mydss.sdk.v2;

import java.util.Map;

import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback;

/**
 * Certificate requests made on the server for a user.
 */
final class DSSCertificatesManagerNonQual extends CallbackInvoker {
    /**
     * Asks the certification center for a certificate of the given template and name parts; unsigned requests go
     * to certificates/create/unsigned.
     */
    static void createCertificate(DSSUser user, int centerId, String templateId, Map<String, String> dn, boolean unsigned,
                                  DSSCertificateNetworkCallback callback) {
        AppLogger.logInvoked("DSSCertificatesManagerNonQual", "createCertificate() for " + user);
        NetworkManager.getInstance().createCertificate(user, centerId, templateId, dn, unsigned, callback);
    }
}
