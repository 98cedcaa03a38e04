package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;

/**
 * Decisions on another device of the user that waits for approval, signed with the user's kConf.
 */
final class DSSDevicesManagerNonQual extends CallbackInvoker {
    static void approve(DSSUser user, DSSDevice device, DSSNetworkCallback callback) {
        AppLogger.logInvoked("DSSDevicesManagerNonQual", "approve() " + device + " for " + user);
        NetworkManager.getInstance().decideOnDevice(user, device, true, callback);
    }

    static void reject(DSSUser user, DSSDevice device, DSSNetworkCallback callback) {
        AppLogger.logInvoked("DSSDevicesManagerNonQual", "reject() " + device + " for " + user);
        NetworkManager.getInstance().decideOnDevice(user, device, false, callback);
    }
}
