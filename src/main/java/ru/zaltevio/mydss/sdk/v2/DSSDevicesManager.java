package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceApprovalCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;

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

    /**
     * Opens the SDK's screen that scans a waiting device's QR code and approves or rejects that device; the callback
     * gets the user's decision.
     */
    public static void processAwaitingDevice(DSSUser user, DSSDeviceApprovalCallback callback) {
        AppLogger.logInvoked("DSSDevicesManager", "processAwaitingDevice() for " + user);
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().showAwaitingDevice(null, user);
    }

    /**
     * Deletes one of the user's devices on the server (POST devices/delete, signed with kConf); it loses access.
     */
    public static void deleteDevice(DSSUser user, DSSDevice device, DSSNetworkCallback callback) {
        AppLogger.logInvoked("DSSDevicesManager", "deleteDevice() " + device + " for " + user);
        NetworkManager.getInstance().deleteDevice(user, device.myDssKeyId, callback);
    }
}
