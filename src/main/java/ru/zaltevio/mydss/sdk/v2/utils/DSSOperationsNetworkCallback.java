/*
 * Receives an array of operations from the server, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperation;

public interface DSSOperationsNetworkCallback extends DSSNetworkErrorHandler {
    void success(DSSOperation[] operations);
}
