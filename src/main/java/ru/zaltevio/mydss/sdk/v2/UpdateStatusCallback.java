/*
 * Final network step of renewal: once the old user approves the pending device, it refreshes the
 * cloned user's status and continues with StatusUpdatedCallback. If approval fails, the clone is
 * revoked and deleted and the network error reaches the caller.
 */
package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

class UpdateStatusCallback implements DSSNetworkCallback {
    final ApproveDeviceCallback approveDeviceCallback;

    UpdateStatusCallback(ApproveDeviceCallback approveDeviceCallback) {
        this.approveDeviceCallback = approveDeviceCallback;
    }

    @Override
    public void success() {
        SyraVoManager.updateStatus(approveDeviceCallback.clonedUser, new StatusUpdatedCallback(this));
    }

    @Override
    public void error(DSSNetworkError error) {
        ApproveDeviceCallback approveCallback = approveDeviceCallback;
        SyraVoManagerNonQual.revokeClonedAndFailNetwork(approveCallback.clonedUser, error, approveCallback.listDevicesCallback.renewCallback.callback);
    }
}
