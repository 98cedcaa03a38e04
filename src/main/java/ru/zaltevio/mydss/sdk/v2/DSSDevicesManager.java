package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;

/**
 * The devices of a DSS user.
 */
public final class DSSDevicesManager extends CallbackInvoker {
    /**
     * What the user did with a device that waited for approval.
     */
    public enum Action {
        Approve,
        Reject
    }

    /**
     * Lists the user's devices (GET devices).
     */
    public static void listDevices(DSSUser user, DSSDevicesNetworkCallback callback) {
        AppLogger.logInvoked("DSSDevicesManager", "listDevices() for " + user);
        NetworkManager.getInstance().requestDevices(user, callback);
    }
}
