/*
 * Second step of renewal: once the cloned user has been stored, it lists the old user's devices
 * and continues with ApproveDeviceCallback, while either kind of error goes unchanged to the
 * caller's callback.
 */
package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

class ListDevicesCallback implements DSSUserCallback {
    final RenewUserCallback renewCallback;
    final String storedName;

    ListDevicesCallback(RenewUserCallback renewCallback, String storedName) {
        this.renewCallback = renewCallback;
        this.storedName = storedName;
    }

    @Override
    public void success(DSSUser user) {
        // The user passed in is the clone as stored, which later steps revoke and delete if
        // anything fails.
        DSSDevicesManager.listDevices(renewCallback.oldUser, new ApproveDeviceCallback(
                this, user));
    }

    @Override
    public void error(DSSError error) {
        CallbackInvoker.finishWithError(renewCallback.callback, error);
    }

    @Override
    public void error(DSSNetworkError error) {
        CallbackInvoker.finishWithError(renewCallback.callback, error);
    }
}
