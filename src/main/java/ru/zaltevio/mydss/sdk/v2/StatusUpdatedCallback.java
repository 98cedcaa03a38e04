/*
 * Receives the cloned user at the end of the renewal chain and either finishes the renewal or
 * rolls the clone back. All renewal state is read back through the links UpdateStatusCallback,
 * ApproveDeviceCallback, ListDevicesCallback and RenewUserCallback, so each link's references must
 * stay set.
 */
package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * The last step of the renewal. Only an Active clone lets the old user be revoked and the renewal
 * complete.
 */
class StatusUpdatedCallback implements DSSUserCallback {
    final UpdateStatusCallback updateStatusCallback;

    StatusUpdatedCallback(UpdateStatusCallback updateStatusCallback) {
        this.updateStatusCallback = updateStatusCallback;
    }

    @Override
    public void success(DSSUser user) {
        if (user.status == DSSDevice.DSSDeviceStatus.Active) {
            ListDevicesCallback listCallback = updateStatusCallback.approveDeviceCallback.listDevicesCallback;
            RenewUserCallback renewCallback = listCallback.renewCallback;
            // The stored name and the requested new name are both passed on, so the clone is
            // renamed only when they differ.
            SyraVoManagerNonQual.revokeOldAndComplete(
                    renewCallback.oldUser, user, listCallback.storedName, renewCallback.newName, renewCallback.callback);
        } else {
            // Any other status rolls back the clone with an error of type 9, whatever the actual
            // status was.
            AppLogger.logError("SyraVoManagerNonQual", "Cloned user not active");
            SyraVoManagerNonQual.revokeClonedAndFail(user, new DSSError(9),
                    updateStatusCallback.approveDeviceCallback.listDevicesCallback.renewCallback.callback);
        }
    }

    @Override
    public void error(DSSError error) {
        ApproveDeviceCallback approveCallback = updateStatusCallback.approveDeviceCallback;
        // No user arrives with an error, so the clone to revoke is taken from the approve step.
        SyraVoManagerNonQual.revokeClonedAndFail(approveCallback.clonedUser, error, approveCallback.listDevicesCallback.renewCallback.callback);
    }

    @Override
    public void error(DSSNetworkError error) {
        ApproveDeviceCallback approveCallback = updateStatusCallback.approveDeviceCallback;
        SyraVoManagerNonQual.revokeClonedAndFailNetwork(approveCallback.clonedUser, error, approveCallback.listDevicesCallback.renewCallback.callback);
    }
}
