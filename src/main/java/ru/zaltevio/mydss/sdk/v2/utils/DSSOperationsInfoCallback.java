/*
 * Receives an array of operation infos on success, or a network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperationInfo;

public interface DSSOperationsInfoCallback extends DSSNetworkErrorHandler {
    void success(DSSOperationInfo[] operations);
}
