package ru.zaltevio.mydss.sdk.v2;

import android.app.Activity;

import java.util.List;

import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSyviDorCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * The DSS users kept on this device: list, rename, delete, revoke on the server and refresh from it.
 */
public final class SyraVoManager extends CallbackInvoker {
    /**
     * Revokes the user's device on the server; the local record stays.
     */
    public static void revoke(DSSUser user, DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "revoke() for " + user);
        SyraVoManagerNonQual.revoke(user, new DSSNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void success() {
                finishWithSuccess(callback, user);
            }

            @Override
            public void error(DSSNetworkError error) {
                finishWithError(callback, error);
            }
        });
    }

    /**
     * Deletes the user's record and its cached key handles from this device.
     */
    public static boolean delete(DSSUser user) {
        AppLogger.logInvoked("SyraVoManager", "delete() for " + user);
        HandleHelper.removeUserHandle(user);
        return user.recordId != null && _StorageManager.getInstance().deleteRecord(user.recordId);
    }

    /**
     * Gives a stored user another name, which must not be empty or another user's.
     */
    public static DSSError rename(DSSUser user, String name) {
        if (name == null || name.isEmpty()) {
            return new DSSError(3);
        }
        for (DSSUser other : listStorage()) {
            if (name.equals(other.name) && !other.recordId.equals(user.recordId)) {
                return new DSSError(7);
            }
        }
        String oldName = user.name;
        user.name = name;
        if (!_StorageManager.getInstance().updateRecord2(user)) {
            user.name = oldName;
            return new DSSError(6);
        }
        return new DSSError(0);
    }

    /**
     * Asks for the user's password in the SDK's screen; the callback gets the user once it is accepted.
     */
    public static void submitPassword(DSSUser user, DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "submitPassword() for " + user);
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().startCommonAction(null, user, __ui_Coordinator.Action.SubmitPassword, null, null, true);
    }

    /**
     * The user's operations history on the server, only the records of the given operation codes; bookmark and
     * count -1 ask for all of it.
     */
    public static void getSyviDor(DSSUser user, int bookmark, int count, int[] codes, DSSSyviDorCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "getSyviDor() for " + user);
        NetworkManager.getInstance().requestHistory(user, bookmark, count, codes, callback);
    }

    /**
     * Sets a new password of the user in the SDK's screen: its current password first (when isPasswordRequired), then
     * the new one; the callback gets the user once it is stored under the new password.
     */
    public static void changePassword(DSSUser user, boolean isPasswordRequired, DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "changePassword() for " + user);
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().startCommonAction(null, user, __ui_Coordinator.Action.ChangeProtectionMethod, null, null,
                isPasswordRequired);
    }

    /**
     * Renews the user through the SDK's renewal screen (its password, then a new device of the same account stored in
     * its place under keyName); the callback gets the new user.
     */
    public static void renew(DSSUser user, String keyName, DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "renew() for " + user);
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().startRenew(null, user, keyName, android.os.Build.MODEL);
    }

    /**
     * Tells the server this device's push address (and, when given, its new name), then refreshes the user from the
     * server's answer.
     */
    public static void updateDeviceInfo(DSSUser user, PushNotificationData pushNotificationData, String deviceName,
                                        DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "updateDeviceInfo() for " + user);
        NetworkManager.getInstance().requestDeviceUpdate(user, pushNotificationData, deviceName, new DSSDeviceNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void success(DSSDevice device) {
                if (user.updateFromDeviceInfo(device)) {
                    finishWithSuccess(callback, user);
                } else {
                    finishWithError(callback, new DSSError(6));
                }
            }

            @Override
            public void error(DSSNetworkError error) {
                finishWithError(callback, error);
            }
        });
    }

    public static List<DSSUser> listStorage() {
        return _StorageManager.getInstance().listUsers();
    }

    /**
     * Refreshes the user from the server's view of its device (state, profile, ...), whatever the state is.
     */
    public static void updateStatus(DSSUser user, DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "updateStatus() for " + user);
        NetworkManager.getInstance().requestDeviceCheck(user, new DSSDeviceNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void success(DSSDevice device) {
                if (user.updateFromDeviceInfo(device)) {
                    finishWithSuccess(callback, user);
                } else {
                    finishWithError(callback, new DSSError(6));
                }
            }

            @Override
            public void error(DSSNetworkError error) {
                finishWithError(callback, error);
            }
        });
    }

    /**
     * Registers a new user on the service through the SDK's registration screen: with a Kinit QR code (the given one,
     * or one the screen scans when it is null), as another device of the user with this uid, or online. The screen
     * stores the user under keyName and hands it to the callback.
     */
    public static void registerUser(Activity activity, String alias, String keyName, String serviceUrl, String deviceName,
                                    PushNotificationData pushNotificationData, boolean isPasswordRequired, String uid,
                                    boolean withQrCode, DSSQRCodeKinit kInit, DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "registerUser() for " + serviceUrl);
        __ui_Coordinator.RegistrationWay way = withQrCode || kInit != null ? __ui_Coordinator.RegistrationWay.KInit
                : uid != null ? __ui_Coordinator.RegistrationWay.AnotherDevice : __ui_Coordinator.RegistrationWay.Online;
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().startRegistration(activity, null, alias, keyName, serviceUrl, deviceName,
                pushNotificationData, isPasswordRequired, uid, 0, way, kInit);
    }

    /**
     * Asks the server whether the user's device has been approved: success with the approved user, or a
     * network error of type 8 (still waiting) or 9 (rejected). With recheck, a device that still waits is
     * asked once more after intervalSeconds.
     */
    public static void checkApprovalStatus(DSSUser user, boolean recheck, float intervalSeconds, DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManager", "checkApprovalStatus() for " + user);
        SyraVoManagerNonQual.checkApprovalStatus(user, !recheck ? callback : new DSSUserCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void success(DSSUser dssUser) {
                finishWithSuccess(callback, dssUser);
            }

            @Override
            public void error(DSSError error) {
                finishWithError(callback, error);
            }

            @Override
            public void error(DSSNetworkError error) {
                if (error.getType() != 8) {
                    finishWithError(callback, error);
                    return;
                }
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                        () -> checkApprovalStatus(user, false, 0f, callback), (long) (intervalSeconds * 1000));
            }
        });
    }

    /**
     * Renews the user's key on the SDK's renewal screen: the password, then a new key under keyName and deviceName.
     */
    public static void renew(Activity activity, DSSUser user, String keyName, String deviceName, DSSUserCallback callback) {
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().startRenew(activity, user, keyName, deviceName);
    }

    /**
     * Shows the account's changes on the SDK's common screen and sends the person's acceptance.
     */
    public static void acceptAccountChanges(Activity activity, DSSUser user, DSSUserCallback callback) {
        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().startCommonAction(activity, user, __ui_Coordinator.Action.AcceptAccountChanges, null, null, false);
    }
}
