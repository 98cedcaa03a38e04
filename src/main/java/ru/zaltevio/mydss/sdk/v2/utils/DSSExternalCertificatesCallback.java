/*
 * Receives an array of certificates, or an SDK error through error(DSSError).
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSCertificate;

public interface DSSExternalCertificatesCallback extends DSSErrorHandler {
    void success(DSSCertificate[] certificates);
}
