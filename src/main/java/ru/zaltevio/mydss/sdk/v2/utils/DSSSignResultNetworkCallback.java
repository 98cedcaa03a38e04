/*
 * Receives an array of SignResults on success, or an SDK or network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager;

public interface DSSSignResultNetworkCallback extends DSSErrorsHandler {
    void success(DSSOperationsManager.SignResults[] results);
}
