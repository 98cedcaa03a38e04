/*
 * Receives the device action on success, or an SDK or network error.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import ru.zaltevio.mydss.sdk.v2.DSSDevicesManager;

public interface DSSDeviceApprovalCallback extends DSSErrorsHandler {
    void success(DSSDevicesManager.Action action);
}
