/*
 * Receives one certificate from a network request, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSCertificate;

public interface DSSCertificateNetworkCallback extends DSSNetworkErrorHandler {
    void success(DSSCertificate certificate);
}
