/*
 * Creates, deletes, lists, backs up and restores a user's key pairs through a native key library
 * and a persistent key store. The public entry points check their arguments and report early
 * failures straight to the callback. Otherwise they start a new thread running a private task
 * method, and that task reports its result through CallbackInvoker. Key creation resolves a PIN
 * and optional PUK and media filter from the keys source, then calls the native library. Only
 * after a zero status does it save the updated KeyInfo in _StorageManager, so listing methods see
 * only keys whose native creation succeeded.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.List;
import java.util.Objects;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoBackupCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoRestorationCallback;

public final class DSSKeysManagerNonQual extends CallbackInvoker {

    /**
     * Runs on its own thread. The PIN may still be null here, and _BackupsManager receives it
     * unchanged.
     */
    private static void restoreBackupTask(String tempDir, String backupPath, String pinCode, DSSKeyInfoRestorationCallback callback) {
        _BackupsManager.restoreFromBackup(tempDir, backupPath, pinCode, callback);
    }

    private static void createBackupTask(KeyInfo keyInfo, String pinCode, String destPath, DSSKeyInfoBackupCallback callback) {
        _BackupsManager.createBackupFor(keyInfo, pinCode, destPath, callback);
    }

    private static void createKeyPairTask(KeyInfo keyInfo, KeysSource source, DSSUser user, DSSKeyInfoCallback callback) {
        AppLogger.logInfo("DSSKeysManagerNonQual", "Creating key with provider " + keyInfo.provName + " of type " + keyInfo.provType + " in container named " + keyInfo.containerName);

        // Each value left null here is passed to the native call as null, meaning the source does
        // not supply it.
        String pinCode = null;
        int[] genResult = new int[1];
        String certContainer;
        String puk = null;
        String mediaSrc = null;

        // Checked before KeysSourcePinAccessible, so a source that is both gets a PIN derived from
        // the user id, not its own PIN. Any other source kind leaves the PIN null and fails below.
        if (source instanceof KeysSourceLocalGeneric) {
            pinCode = KeyInfo.generatePin(user.dssUserId);
        }
        else if (source instanceof KeysSourcePinAccessible) {
            pinCode = ((KeysSourcePinAccessible) source).getPin();
        }

        if (pinCode == null || pinCode.isEmpty()) {
            CallbackInvoker.finishWithError(callback, new DSSError(4));
            return;
        }

        if (source instanceof KeysSourcePukInitializable) {
            puk = ((KeysSourcePukInitializable) source).getPuk();
            if (puk != null) {
                AppLogger.logInfo("DSSKeysManagerNonQual", "Creating key with set PUK-code");
            }
        }

        if (source instanceof KeysSourceMediaQuerable) {
            mediaSrc = ((KeysSourceMediaQuerable) source).getMediaFilter();
            AppLogger.logInfo("DSSKeysManagerNonQual", "Creating key with media filter: " + mediaSrc);
        }

        // genResult is an out-parameter. The native call writes its status into genResult[0] and
        // returns the full container name.
        certContainer = DSSNativeLibraryWrapper.createKey(
                keyInfo.provName,
                keyInfo.provType,
                keyInfo.exportable,
                keyInfo.containerName, pinCode, puk,
                mediaSrc,
                genResult);

        AppLogger.logInfo("DSSKeysManagerNonQual", "Generated key pair with result: 0x" + Integer.toHexString(genResult[0]));
        if (genResult[0] == 0) {
            AppLogger.logInfo("DSSKeysManagerNonQual", "Assigned full container name " + certContainer);
            // The KeyInfo passed in by the caller is changed in place, so the container name the
            // caller set is replaced by the full name before the key is stored.
            keyInfo.containerName = certContainer;
            if (_StorageManager.getInstance().storeKeyPair(keyInfo)) {
                CallbackInvoker.finishWithSuccess(callback, user, keyInfo);
            }
            else {
                // The native key already exists at this point. Only the storage step failed.
                CallbackInvoker.finishWithError(callback, new DSSError(6));
            }
        }
        else {
            CallbackInvoker.finishWithError(callback, keysError(genResult[0]));
        }
    }

    /** The SDK's error for a failed native status of a keys source (a token's PUK not set, a wrong PIN, a cancel). */
    static DSSError keysError(int status) {
        if (status == -2146434961) {
            return new DSSError(51);
        }
        else if (status == -2146434965) {
            return new DSSError(5);
        }
        else if (status == -2146434962) {
            return new DSSError(21);
        }
        return new DSSError(37, status);
    }

    public static void createBackup(KeyInfo keyInfo, String destPath, DSSKeyInfoBackupCallback callback) {
        createBackup(keyInfo, destPath, null, callback);
    }

    /**
     * The argument checks and the callback on failure run on the caller's thread. Only the backup
     * itself runs on a new thread.
     */
    public static void createBackup(KeyInfo keyInfo, String destPath, String pinCode, DSSKeyInfoBackupCallback callback) {
        AppLogger.logInvoked("DSSKeysManagerNonQual", "createBackup() for " + keyInfo);
        if (destPath.isEmpty()) {
            CallbackInvoker.finishWithError(callback, new DSSError(4));
            return;
        }
        // Only keys from the localGeneric or localInstance sources can be backed up. Any other
        // source gives error 34 without a thread being started.
        if (!keyInfo.keysSourceIdentifier.equals(KeysSourceIdentifier.localGeneric) &&
                !keyInfo.keysSourceIdentifier.equals(KeysSourceIdentifier.localInstance)) {
            CallbackInvoker.finishWithError(callback, new DSSError(34));
            return;
        }
        // A null PIN means the default PIN derived from the key's user id. An empty PIN passed in
        // explicitly is not replaced, and it ends in error 4.
        if (pinCode == null) {
            pinCode = KeyInfo.generatePin(keyInfo.userId);
        }
        if (pinCode != null && !pinCode.isEmpty()) {
            String finalPinCode = pinCode;
            new Thread(() -> createBackupTask(keyInfo, finalPinCode, destPath, callback)).start();
        }
        else {
            CallbackInvoker.finishWithError(callback, new DSSError(4));
        }
    }

    public static void createKeyPair(DSSUser dssUser, DSSKeyInfoCallback callback) {
        AppLogger.logInvoked("DSSKeysManagerNonQual", "createKeyPair() [default] for " + dssUser);
        createKeyPair(dssUser, new KeyInfo(dssUser.dssUserId), new KeysSourceLocalGeneric(), callback);
    }

    /**
     * Returns at once. All checks, including the missing-PIN case, happen on the new thread, so
     * every result reaches the callback asynchronously.
     */
    public static void createKeyPair(DSSUser dssUser, KeyInfo keyInfo, KeysSource keysSource, DSSKeyInfoCallback callback) {
        AppLogger.logInvoked("DSSKeysManagerNonQual", "createKeyPair() for " + dssUser);
        Thread t = new Thread(() -> createKeyPairTask(keyInfo, keysSource, dssUser, callback));
        t.start();
    }

    /**
     * Runs synchronously and returns the result instead of using a callback. A zero native status
     * maps to DSSError(0), and any other status is wrapped with code 37.
     */
    public static DSSError deleteKeyPair(KeyInfo keyInfo) {
        AppLogger.logInvoked("DSSKeysManagerNonQual", "deleteKeyPair() for " + keyInfo);
        int delResult = DSSNativeLibraryWrapper.deleteKeyPair(keyInfo.provName, keyInfo.provType, keyInfo.containerName);
        AppLogger.logInfo("DSSKeysManagerNonQual", "Deleted key with result: " + delResult);
        if (delResult == 0) {
            return new DSSError(0);
        }
        return new DSSError(37, delResult);
    }

    public static List<KeyInfo> getKeysForUser(DSSUser dssUser) {
        AppLogger.logInvoked("DSSKeysManagerNonQual", "getKeysForUser() for " + dssUser);
        return _StorageManager.getInstance().findKeyPairs(dssUser.dssUserId);
    }

    public static List<KeyInfo> listKeys() {
        AppLogger.logInvoked("DSSKeysManagerNonQual", "listKeys()");
        return _StorageManager.getInstance().getKeyPairs();
    }

    private static boolean hasCertificateId(String certificateId, KeyInfo keyInfo) {
        return Objects.equals(keyInfo.certificateId, certificateId);
    }

    /**
     * Returns the source of the first stored key of this user with the given certificate id, or
     * null if none matches. Objects.equals lets a null certificateId match a key whose
     * certificateId is also null.
     */
    public static KeysSourceIdentifier getKeysSourceIdentifier(DSSUser dssUser, String certificateId) {
        return getKeysForUser(dssUser).stream()
                .filter(keyInfo -> hasCertificateId(certificateId, keyInfo))
                .findFirst()
                .map(KeyInfo::getKeysSourceIdentifier)
                .orElse(null);
    }

    public static void restoreBackup(String tempDir, String backupPath, DSSKeyInfoRestorationCallback callback) {
        restoreBackup(tempDir, backupPath, null, callback);
    }

    /**
     * Unlike createBackup, no default PIN is derived here. A null PIN goes to _BackupsManager as
     * is, and only an empty backupPath is rejected before the thread starts.
     */
    public static void restoreBackup(String tempDir, String backupPath, String pinCode, DSSKeyInfoRestorationCallback callback) {
        AppLogger.logInvoked("DSSKeysManagerNonQual", "importFromBackup()");
        if (backupPath.isEmpty()) {
            CallbackInvoker.finishWithError(callback, new DSSError(4));
            return;
        }
        new Thread(() -> restoreBackupTask(tempDir, backupPath, pinCode, callback)).start();
    }
}
