package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSCertificate;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.KeysSource;

/**
 * Hears of a signed certificate request together with the keys source it was signed with.
 */
public interface DSSSignCertificateRequestCallback extends DSSAnyCallback {
    void success(DSSUser user, DSSCertificate certificate, KeysSource keysSource);

    void error(DSSError error, KeysSource keysSource);

    void error(DSSNetworkError error, KeysSource keysSource);
}
