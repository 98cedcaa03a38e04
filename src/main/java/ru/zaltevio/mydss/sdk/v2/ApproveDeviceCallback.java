/*
 * Handles the old user's device list during renewal. It looks for the device awaiting approval
 * whose name matches the device name the renewal registered. It asks the old user to approve that
 * device and passes the outcome to UpdateStatusCallback. Any failure revokes and deletes the
 * cloned user before the error reaches the caller.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.Arrays;

import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

class ApproveDeviceCallback implements DSSDevicesNetworkCallback {
    final ListDevicesCallback listDevicesCallback;
    final DSSUser clonedUser;

    ApproveDeviceCallback(ListDevicesCallback listDevicesCallback, DSSUser clonedUser) {
        this.listDevicesCallback = listDevicesCallback;
        this.clonedUser = clonedUser;
    }

    private static boolean isPendingApproval(String pendingDeviceName, DSSDevice any) {
        return any.status == DSSDevice.DSSDeviceStatus.ApproveRequired &&
                any.deviceName.equals(pendingDeviceName);
    }

    @Override
    public void success(DSSDevice[] devices) {
        // Only the first match is used, and a device with the right name but another status is
        // skipped.
        DSSDevice pendingDevice = Arrays.stream(devices)
                .filter((othDevice) -> isPendingApproval(listDevicesCallback.renewCallback.deviceName, othDevice))
                .findFirst().orElse(null);
        if (pendingDevice == null) {
            AppLogger.logError("SyraVoManagerNonQual", "Cannot find device to approve");
            // DSSError(29) reaches the caller only after the clone has been revoked and deleted.
            SyraVoManagerNonQual.revokeClonedAndFail(clonedUser, new DSSError(29), listDevicesCallback.renewCallback.callback);
            return;
        }
        DSSDevicesManagerNonQual.approve(listDevicesCallback.renewCallback.oldUser, pendingDevice, new UpdateStatusCallback(this));
    }

    @Override
    public void error(DSSNetworkError error) {
        // A failed device list also removes the clone before the network error is reported.
        SyraVoManagerNonQual.revokeClonedAndFailNetwork(clonedUser, error, listDevicesCallback.renewCallback.callback);
    }
}
