/*
 * Static entry points for users of a remote signing service: registration by policy, by an older
 * user's approval or by an init QR code, storing and confirming a user, accepting account changes,
 * checking approval, backups and password handling. Network work goes through NetworkManager and
 * local records through _StorageManager. Results of callback-based methods go to the inherited
 * finishWithSuccess and finishWithError helpers, while changePassword and submitPassword return a
 * DSSError directly. It also holds the ending steps of renewal, which renew starts through a chain
 * of callback classes. Error type 0 means success throughout.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.app.Activity;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserBackupCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

public final class SyraVoManagerNonQual extends CallbackInvoker {

    /**
     * Undoes a failed renewal. It revokes the cloned user on the server and deletes it locally
     * whether or not the revoke worked. In every branch it reports the original error to the
     * caller, never the revoke error.
     */
    static void revokeClonedAndFail(DSSUser clonedUser, DSSError error, DSSUserCallback callback) {
        SyraVoManager.revoke(clonedUser, new DSSUserCallback() {
            @Override
            public void success(DSSUser user) {
                // On success the user handed back by the revoke call is deleted, while the error
                // branches delete clonedUser itself.
                SyraVoManager.delete(user);
                finishWithError(callback, error);
            }

            @Override
            public void error(DSSError revokeError) {
                SyraVoManager.delete(clonedUser);
                AppLogger.logError("SyraVoManagerNonQual",
                        "Failed to revoke cloned user " + clonedUser + " with error: " + revokeError);
                finishWithError(callback, error);
            }

            @Override
            public void error(DSSNetworkError revokeError) {
                SyraVoManager.delete(clonedUser);
                AppLogger.logError("SyraVoManagerNonQual",
                        "Failed to revoke cloned user " + clonedUser + " with error: " + revokeError);
                finishWithError(callback, error);
            }
        });
    }

    /**
     * Same cleanup as revokeClonedAndFail, for a failure that arrived as a DSSNetworkError.
     */
    static void revokeClonedAndFailNetwork(DSSUser clonedUser, DSSNetworkError error, DSSUserCallback callback) {
        SyraVoManager.revoke(clonedUser, new DSSUserCallback() {
            @Override
            public void success(DSSUser user) {
                SyraVoManager.delete(user);
                finishWithError(callback, error);
            }

            @Override
            public void error(DSSError revokeError) {
                SyraVoManager.delete(clonedUser);
                AppLogger.logError("SyraVoManagerNonQual",
                        "Failed to revoke cloned user " + clonedUser + " with error: " + revokeError);
                finishWithError(callback, error);
            }

            @Override
            public void error(DSSNetworkError revokeError) {
                SyraVoManager.delete(clonedUser);
                AppLogger.logError("SyraVoManagerNonQual",
                        "Failed to revoke cloned user " + clonedUser + " with error: " + revokeError);
                finishWithError(callback, error);
            }
        });
    }

    /**
     * Revokes the old user's device and then completes the renewal either way, so a failed revoke
     * is only logged and the caller still receives the clone as a success.
     */
    static void revokeOldAndComplete(DSSUser oldUser, DSSUser clonedUser, String storedName, String newName,
                                     DSSUserCallback callback) {
        // This calls this class's revoke, which deletes the device by key id, not
        // SyraVoManager.revoke.
        revoke(oldUser, new DSSNetworkCallback() {
            @Override
            public void error(DSSNetworkError error) {
                AppLogger.logError("SyraVoManagerNonQual", "Old user not revoke with error: " + error);
                SyraVoManagerNonQual.completeRenewal(oldUser, clonedUser, storedName, newName, callback);
            }

            @Override
            public void success() {
                SyraVoManagerNonQual.completeRenewal(oldUser, clonedUser, storedName, newName, callback);
            }
        });
    }

    // Hands the key protection over to the cloned user, drops the old user and gives the clone the requested name
    private static void completeRenewal(DSSUser oldUser, DSSUser clonedUser, String storedName, String newName,
                                        DSSUserCallback callback) {
        // Each step below only logs its failure, and the callback always ends with success and the
        // clone.
        if (!_StorageManager.getInstance().changeProtectionItemKeyName(oldUser.name, clonedUser.name)) {
            AppLogger.logError("SyraVoManagerNonQual",
                    "Failed to rename protection method for key, it might result in inability to use biometry instead of password");
        }
        if (!SyraVoManager.delete(oldUser)) {
            AppLogger.logError("SyraVoManagerNonQual", "Failed to delete oldUser: " + oldUser);
        }
        // Reset comes after the protection rename and the delete, both of which read the old
        // user's fields.
        oldUser.reset();
        // When storedName already equals newName, no rename is made and the fixed DSSError(0)
        // counts as success. Otherwise the clone, stored under a random UUID, is renamed to
        // newName now that the old user's record, which may have held that name, is gone.
        if ((!newName.equals(storedName) ? SyraVoManager.rename(clonedUser, newName) : new DSSError(0)).getType() != 0) {
            AppLogger.logError("SyraVoManagerNonQual", "Failed to rename clonedUser: " + clonedUser + "to name: " + newName);
        }
        finishWithSuccess(callback, clonedUser);
    }

    /**
     * Registers a new user after fetching the service policy, and registerUser gets the caller's
     * callback, so the registration result goes straight to the caller.
     */
    public static void createDSSUser(String userId, String alias,
                                     String serviceUrl, String deviceName,
                                     PushNotificationData pushData, DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManagerNonQual", "createDSSUser() at " + serviceUrl);
        NetworkManager.getInstance().requestPolicy(serviceUrl, new DSSPolicyNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void success(DSSParams policy) {
                AppLogger.logDebug("SyraVoManagerNonQual", "Received DSSParams: " + policy);
                // A service without self-registration fails with DSSNetworkError(10) before any
                // registration request is made.
                if (!policy.isSelfRegistrationEnabled()) {
                    finishWithError(callback, new DSSNetworkError(10));
                    return;
                }
                // No imported key and no previous user id are sent.
                NetworkManager.getInstance().registerUser(policy, null, serviceUrl, userId, deviceName,
                        alias, pushData, null, callback);
            }

            @Override
            public void error(DSSNetworkError error) {
                finishWithError(callback, error);
            }
        });
    }

    /**
     * Same as createDSSUser except that oldDssUserId is passed to registerUser; renew supplies the
     * old user's dssUserId here.
     */
    public static void createDSSUserWithApproval(String userId, String alias,
                                                 String serviceUrl, String deviceName,
                                                 PushNotificationData pushData, String oldDssUserId,
                                                 DSSUserCallback callback) {
        AppLogger.logInvoked("SyraVoManagerNonQual", "createDSSUserWithApproval() at " + serviceUrl);
        NetworkManager.getInstance().requestPolicy(serviceUrl, new DSSPolicyNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void success(DSSParams policy) {
                AppLogger.logDebug("SyraVoManagerNonQual", "Received DSSParams: " + policy);
                if (!policy.isSelfRegistrationEnabled()) {
                    finishWithError(callback, new DSSNetworkError(10));
                    return;
                }
                NetworkManager.getInstance().registerUser(policy, null, serviceUrl, userId, deviceName,
                        alias, pushData, oldDssUserId, callback);
            }

            @Override
            public void error(DSSNetworkError error) {
                finishWithError(callback, error);
            }
        });
    }

    /**
     * Starts renewal by registering a replacement with the same external id, alias, service URL
     * and push token. The chain continues through RenewUserCallback, ListDevicesCallback,
     * ApproveDeviceCallback and UpdateStatusCallback. A null name keeps the current one: renew(u,
     * null, ...) with u.name "Work" gives newName "Work".
     */
    public static void renew(DSSUser user, String name, String deviceName, String password, DSSUserCallback callback) {
        String newName = name == null ? user.name : name;
        createDSSUserWithApproval(user.externalId, user.alias, user.serviceUrl, deviceName,
                new PushNotificationData(user.deviceToken), user.dssUserId, new RenewUserCallback(newName, password, user, deviceName, callback));
    }

    public static void createDSSUserWithInitQR(String userId, String alias,
                                               DSSQRCodeKinit dssqrCodeKinit, String serviceUrl, String deviceName,
                                               PushNotificationData pushData, DSSUserCallback callback) {

        AppLogger.logInvoked("SyraVoManagerNonQual", "createDSSUserWithInitQR() at " + serviceUrl);
        // An inactive QR code fails at once with DSSError(10), before any key or network work.
        if (!dssqrCodeKinit.isActivated()) {
            finishWithError(callback, new DSSError(10));
            return;
        }
        DSSUser.KeyImportResult keyImport = dssqrCodeKinit.getContent().getInit();
        if (keyImport == null) {
            AppLogger.logError("SyraVoManagerNonQual", "kInit value is null, cannot continue");
            finishWithError(callback, new DSSError(34));
            return;
        }
        // A non-zero import status becomes the error type itself, so the caller sees the import's
        // own code.
        if (keyImport.status != 0) {
            AppLogger.logError("SyraVoManagerNonQual", "kInit was imported with result " + keyImport.status);
            finishWithError(callback, new DSSError(keyImport.status));
            return;
        }
        // Unlike createDSSUser, this does not check the policy's self-registration flag and does
        // not pass the created task to the caller, and the imported key goes with the
        // registration.
        NetworkManager.getInstance().requestPolicy(serviceUrl, new DSSPolicyNetworkCallback() {
            @Override
            public void success(DSSParams policy) {
                NetworkManager.getInstance().registerUser(policy, keyImport, serviceUrl, userId,
                        deviceName, alias, pushData, null, callback);
            }

            @Override
            public void error(DSSNetworkError error) {
                finishWithError(callback, error);
            }
        });
    }

    /**
     * Removes the user's device on the server using its key id.
     */
    public static void revoke(DSSUser user, DSSNetworkCallback callback) {
        NetworkManager.getInstance().deleteDevice(user, user.myDssKeyId, callback);
    }

    /**
     * Stores a freshly registered user locally, then confirms its device with the server. If
     * confirmation fails or the device comes back unusable, the stored record is deleted and the
     * user's fields are rolled back to their state before the call.
     */
    public static void store(DSSUser user, String name, String password,
                             DSSUserCallback callback) {

        AppLogger.logInvoked("SyraVoManagerNonQual", "store() " + user + " with name " + name);
        // A recordId means the user is already stored, so the call reports success without storing
        // or contacting the server again.
        if (user.recordId != null) {
            AppLogger.logWarn("SyraVoManagerNonQual", "Trying to save user which has already been saved, quitting");
            finishWithSuccess(callback, user);
            return;
        }
        // The snapshot is taken before storeRecord so the failure paths below can restore the
        // user's fields with update(backup).
        final DSSUser backup = new DSSUser();
        backup.update(user);
        final DSSError error = _StorageManager.getInstance().storeRecord(user, name, password, false);
        if (error.getType() != 0) {
            AppLogger.logError("SyraVoManagerNonQual", "Failed to store user with error " + error.getType());
            user.update(backup);
            finishWithError(callback, error);
            return;
        }
        // A restored user skips the server confirmation and succeeds as soon as it is stored.
        if (user.wasRestored) {
            AppLogger.logInfo("SyraVoManagerNonQual", "DSSUser is restored from backup, withdraw sending event to server");
            finishWithSuccess(callback, user);
            return;
        }
        NetworkManager.getInstance().confirmDevice(user, new DSSDeviceNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void success(DSSDevice device) {
                // Inactive, Rejected and Expired devices undo the store and fail with
                // DSSError(19), while any other status keeps the record.
                if (device.getStatus() == DSSDevice.DSSDeviceStatus.Inactive
                        || device.getStatus() == DSSDevice.DSSDeviceStatus.Rejected
                        || device.getStatus() == DSSDevice.DSSDeviceStatus.Expired) {
                    // The record is deleted inside the log message expression, so this line
                    // performs the deletion and cannot be dropped as mere logging.
                    AppLogger.logWarn("SyraVoManagerNonQual", "Device status is invalid, user is deleted from storage: " + _StorageManager.getInstance().deleteRecord(user.recordId));
                    user.update(backup);
                    finishWithError(callback, new DSSError(19));
                } else {
                    if (user.updateFromDeviceInfo(device)) {
                        finishWithSuccess(callback, user);
                    } else {
                        AppLogger.logError("SyraVoManagerNonQual", "Failed to update " + user + " from device info");
                        // On this path the record stays stored and the fields are not rolled back.
                        finishWithError(callback, new DSSError(6));
                    }
                }
            }

            @Override
            public void error(DSSNetworkError error) {
                // As above, the deletion happens while building the log message.
                AppLogger.logWarn("SyraVoManagerNonQual", "Operation failed, user is deleted from storage: " + _StorageManager.getInstance().deleteRecord(user.recordId));
                user.update(backup);
                finishWithError(callback, error);
            }
        });
    }

    public static void store(DSSUser user, String name, DSSUserCallback callback) {
        // Delegates with a null Activity.
        store(null, user, name, callback);
    }

    /**
     * Stores a user through the UI coordinator's restore-from-backup action after removing any
     * stored user with the same key id and user id. The callback is saved on the coordinator
     * before the action starts, and this method never calls it itself.
     */
    public static void store(Activity activity, DSSUser user, String name,
                             DSSUserCallback callback) {
        // The name is set before the duplicate scan, which matches on ids only, not names.
        user.name = name;

        for (DSSUser tempUser : _StorageManager.getInstance().listUsers()) {
            // A stored user with a null dssUserId never counts as a duplicate.
            if (tempUser.myDssKeyId.equals(user.myDssKeyId) && tempUser.dssUserId != null &&
                    tempUser.dssUserId.equals(user.dssUserId)) {
                AppLogger.logWarn("SyraVoManagerNonQual", "User with kid " + user.myDssKeyId + ", uid " + user.dssUserId + " exists");
                boolean deleted = SyraVoManager.delete(tempUser);
                AppLogger.logInfo("SyraVoManagerNonQual", "Deleted old key: " + deleted);
            }
        }

        __ui_Coordinator.getInstance().saveCallback(callback);
        __ui_Coordinator.getInstance().startCommonAction(activity, user,
                __ui_Coordinator.Action.RestoreFromBackup, null, null, false);
    }

    /**
     * Confirms pending account changes for a NotVerified user that has a profile. It checks a
     * verification QR code when one is required, then sends the verification to the server. It
     * succeeds only if the device comes back Active.
     */
    public static void acceptAccountChanges(final DSSUser user, DSSQRCodeVerification verificationCode,
                                            final DSSUserCallback callback) {

        AppLogger.logInfo("SyraVoManagerNonQual", "Accepting account changes for " + user);
        // The checks run in order and each ends with its own error: 19 for a wrong state or no
        // profile, 13 if the user cannot sign, then the QR checks.
        if (user.status != DSSDevice.DSSDeviceStatus.NotVerified || user.profile == null) {
            finishWithError(callback, new DSSError(19));
            return;
        }
        if (!user.isReadyToSign()) {
            finishWithError(callback, new DSSError(13));
            return;
        }

        String uSignature = null;
        int res;
        // Without required QR verification, the request goes out with a null signature and no
        // entropy is added.
        if (user.qRVerificationRequired()) {
            if (verificationCode == null) {
                finishWithError(callback, new DSSError(34));
                return;
            }
            // Key id, user id and service URL must all match the code, ignoring case, and any
            // mismatch gives DSSError(20).
            if (!user.myDssKeyId.equalsIgnoreCase(verificationCode.keyId) ||
                    !user.dssUserId.equalsIgnoreCase(verificationCode.userId) ||
                    !user.serviceUrl.equalsIgnoreCase(verificationCode.serviceUrl)) {
                finishWithError(callback, new DSSError(20));
                return;
            }
            // The code's entropy is Base64-decoded and fed to the native library before its
            // signature is used, and a non-zero native result is kept as the second value of
            // DSSError(37, res).
            res = DSSNativeLibraryWrapper.addEntropy(ByteUtils.base64Decode(verificationCode.entropy));
            if (res != 0) {
                AppLogger.logError("SyraVoManagerNonQual", "Failed adding entropy, error code = " + res);
                finishWithError(callback, new DSSError(37, res));
                return;
            }
            uSignature = verificationCode.signature;
        }

        NetworkManager.getInstance().verifyDevice(user, uSignature, user.profile, new DSSDeviceNetworkCallback() {
            @Override
            public void onTaskCreated(AsyncTask task) {
                notifyTaskCreated(callback, task);
            }

            @Override
            public void success(DSSDevice device) {
                // Any status other than Active fails with 19 before the user is updated from the
                // device.
                if (device.status != DSSDevice.DSSDeviceStatus.Active) {
                    finishWithError(callback, new DSSError(19));
                    return;
                }
                if (user.updateFromDeviceInfo(device)) {
                    finishWithSuccess(callback, user);
                } else {
                    AppLogger.logError("SyraVoManagerNonQual", "Failed to update " + user
                            + " from device info");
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
     * Reports whether a saved user's device has been approved. An Active user succeeds without a
     * network call, and a Created user is refused because it has not been stored yet. Every other
     * status asks the server.
     */
    public static void checkApprovalStatus(final DSSUser user, final DSSUserCallback callback) {
        DSSDevice.DSSDeviceStatus status = user.status;
        if (status == DSSDevice.DSSDeviceStatus.Active) {
            AppLogger.logWarn("SyraVoManagerNonQual", "Device has already been confirmed, nothing will be checked");
            finishWithSuccess(callback, user);
        } else if (status == DSSDevice.DSSDeviceStatus.Created) {
            AppLogger.logError("SyraVoManagerNonQual", "User must be saved before running this operation");
            finishWithError(callback, new DSSError(19));
        } else {
            AppLogger.logInfo("SyraVoManagerNonQual", "Checking device approval status");
            NetworkManager.getInstance().requestDeviceCheck(user, new DSSDeviceNetworkCallback() {
                @Override
                public void onTaskCreated(AsyncTask task) {
                    notifyTaskCreated(callback, task);
                }

                @Override
                public void success(DSSDevice device) {
                    // A reply without a status fails with DSSNetworkError(11) before the user is
                    // touched.
                    if (device.status == null) {
                        finishWithError(callback, new DSSNetworkError(11));
                        return;
                    }
                    // The user is updated before the status is judged, so a pending or rejected
                    // answer still changes the user. For example, ApproveRequired updates the user
                    // and then fails with DSSNetworkError(8).
                    boolean valid = user.updateFromDeviceInfo(device);
                    if (valid) {
                        switch (device.status) {
                            case ApproveRequired:
                                finishWithError(callback, new DSSNetworkError(8));
                                break;
                            case Rejected:
                                finishWithError(callback, new DSSNetworkError(9));
                                break;
                            case Active:
                                finishWithSuccess(callback, user);
                                break;
                            // Any other status, such as Inactive or Expired, ends with
                            // DSSNetworkError(11).
                            default:
                                finishWithError(callback, new DSSNetworkError(11));
                        }
                    } else {
                        AppLogger.logError("SyraVoManagerNonQual", "Failed to update " + user
                                + " from device info");
                        finishWithError(callback, new DSSError(6));
                    }
                }

                @Override
                public void error(DSSNetworkError error) {
                    finishWithError(callback, error);
                }
            });
        }
    }

    /**
     * Runs the restore on a newly started thread, so the method returns before the restore
     * finishes and the callback is reached through _BackupsManager.
     */
    public static void restoreBackup(String conf, String pass,
                                     final DSSUserCallback callback) {
        new Thread(() -> doRestoreBackup(conf, pass, callback)).start();
    }

    private static void doRestoreBackup(String conf, String pass,
                                        final DSSUserCallback callback) {
        _BackupsManager.restoreBackup(conf, pass, callback);
    }

    /**
     * Checks on the calling thread that the user can sign and the password is non-empty, reporting
     * 13 or 4 before any thread starts, then builds the backup on a new thread.
     */
    public static void createBackup(final DSSUser user, final String password,
                                    final DSSUserBackupCallback callback) {
        AppLogger.logInvoked("SyraVoManagerNonQual", "createBackup() for " + user);
        if (!user.isReadyToSign()) {
            finishWithError(callback, new DSSError(13));
            return;
        }
        if (password.isEmpty()) {
            finishWithError(callback, new DSSError(4));
            return;
        }
        new Thread(() -> doCreateBackup(user, password, callback)).start();
    }

    private static void doCreateBackup(final DSSUser user, final String password,
                                       final DSSUserBackupCallback callback) {
        _BackupsManager.createBackup(user, password, callback);
    }

    public static DSSError changePassword(DSSUser user, String newPassword) {
        AppLogger.logInvoked("SyraVoManagerNonQual", "changePassword() for " + user);
        // Re-stores the existing record with the new password, a null name and the flag set to
        // true, unlike store, and returns the result instead of using a callback.
        return _StorageManager.getInstance().storeRecord(user, null, newPassword, true);
    }

    /**
     * Checks a password against the user's protected key material and returns the outcome
     * directly. It gives 4 for an empty password and 11 if decryption or the checksum check fails.
     * If the key will not import with the password it returns the import's own error, and
     * otherwise DSSError(0).
     */
    public static DSSError submitPassword(DSSUser user, String password) {
        AppLogger.logInvoked("SyraVoManagerNonQual", "submitPassword() for " + user);
        if (password.length() == 0) return new DSSError(4);
        // A null result from KeyStoreHelper means decryption failed.
        final byte[] decryptedKeyConf = KeyStoreHelper.decrypt(user.keyConf, 81);
        if (decryptedKeyConf == null) {
            AppLogger.logError("SyraVoManagerNonQual", "    Hardware decryption failed");
            return new DSSError(11);
        }
        // This check runs before missing checksums are rebuilt below, so how validateCheckSum
        // treats a null stored checksum decides whether that rebuild is reached.
        if (!user.validateCheckSum(user.checksumKeyConf, decryptedKeyConf)) {
            AppLogger.logError("SyraVoManagerNonQual", "    Checksums do not match");
            return new DSSError(11);
        }

        DSSError error = user.importEncryptedKey(decryptedKeyConf, password, 1, false);
        if (error.getType() != 0) {
            AppLogger.logInfo("SyraVoManagerNonQual", "Failed to import encrypted key with given password");
            return error;
        } else {
            // After a successful import, any missing checksum is computed and saved so both are
            // present for later checks.
            if (user.checksumKeyConf == null || user.checksumKeyAuth == null) {
                AppLogger.logWarn("SyraVoManagerNonQual", "Missing checksum for at least one of symmetric " +
                        "keys, calculating new ones");
                user.saveChecksum();
            }
        }
        return new DSSError(0);
    }
}
