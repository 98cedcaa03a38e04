/*
 * Receives an array of certificates from a network request, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSCertificate;

public interface DSSCertificatesNetworkCallback extends DSSNetworkErrorHandler {
    void success(DSSCertificate[] certificates);
}
