/*
 * Receives a DSSQRCodeKinit on success, or an SDK error instead.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSQRCodeKinit;

public interface DSSQRCodeCallback extends DSSErrorHandler {
    void success(DSSQRCodeKinit qrCode);
}
