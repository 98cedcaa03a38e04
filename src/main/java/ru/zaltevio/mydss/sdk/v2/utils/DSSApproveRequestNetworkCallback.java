package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSOperationsManager;

/**
 * Hears of a confirmation request, which carries its own outcome: error() gets it when one of its errors is set.
 */
public interface DSSApproveRequestNetworkCallback extends DSSAnyCallback {
    void success(DSSOperationsManager.ApproveRequest request);

    void error(DSSOperationsManager.ApproveRequest request);
}
