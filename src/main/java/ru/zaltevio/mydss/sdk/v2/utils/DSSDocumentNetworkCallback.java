/*
 * Receives one operation document from a network request, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperation;

public interface DSSDocumentNetworkCallback extends DSSNetworkErrorHandler {
    void success(DSSOperation.DSSDocument document);
}
