package ru.zaltevio.mydss.sdk.v2;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoBackupCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSKeyInfoRestorationCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserBackupCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * Backups of a user (its record with kConf exported under the backup password and kAuth under the default one) and of a key pair (its
 * container as PKCS#12 under the container PIN, with its description), each sealed with the backup password:
 * Base64 of salt (16 bytes), IV (12 bytes) and AES-256-GCM of the JSON, under a key derived from the password by
 * PBKDF2 with the GOST HMAC. A user's backup is JSON of its name, deviceInfo (uid, serviceUrl) and the sealed record
 * (backup). The managers call these on their worker threads.
 */
final class _BackupsManager extends CallbackInvoker {
    private static final int ITERATIONS = 2000;
    private static final String DEFAULT_KEY_PASSWORD = "KrB+DDJh,.),7R5V";

    static void createBackup(DSSUser user, String password, DSSUserBackupCallback callback) {
        byte[] keyAuth = user.keyAuth;
        byte[] keyConf = user.keyConf;
        String checksumKeyAuth = user.checksumKeyAuth;
        String checksumKeyConf = user.checksumKeyConf;
        try {
            // As in storage: kConf under the user's password, kAuth under the SDK's default password.
            DSSError error = user.exportKey(password, 1);
            if (error.getType() == 0) {
                error = user.exportKey(DEFAULT_KEY_PASSWORD, 2);
            }
            if (error.getType() != 0) {
                finishWithError(callback, error);
                return;
            }
            // The exported blobs open with the backup password: the record carries their checksums, as storage does.
            user.saveChecksum();
            JSONObject json = user.exportToJSON();
            // The app reads the account's name, user id and service from the backup before it is opened.
            finishWithSuccess(callback, new JSONObject().put("name", user.name)
                    .put("deviceInfo", new JSONObject().put("uid", user.dssUserId).put("serviceUrl", user.serviceUrl))
                    .put("backup", seal(password, json.toString())).toString());
        } catch (Exception e) {
            AppLogger.logErrorException("BackupsManager", "Cannot back up " + user, e);
            finishWithError(callback, new DSSError(43));
        } finally {
            user.keyAuth = keyAuth;
            user.keyConf = keyConf;
            user.checksumKeyAuth = checksumKeyAuth;
            user.checksumKeyConf = checksumKeyConf;
        }
    }

    /**
     * The user comes back as restored and not yet stored on this device; storing it imports its keys.
     */
    static void restoreBackup(String backup, String password, DSSUserCallback callback) {
        String sealed;
        try {
            sealed = new JSONObject(backup).optString("backup");
        } catch (Exception e) {
            sealed = "";
        }
        String json = open(sealed, password, callback);
        if (json == null) {
            return;
        }
        DSSUser user = null;
        try {
            user = DSSUser.importFromStorage(new JSONObject(json));
        } catch (Exception e) {
            AppLogger.logErrorException("BackupsManager", "Cannot read the user of the backup", e);
        }
        if (user == null) {
            finishWithError(callback, new DSSError(44));
            return;
        }
        // Kept like a stored user's keys: sealed by this device's hardware key.
        user.keyAuth = KeyStoreHelper.encrypt(user.keyAuth);
        user.keyConf = KeyStoreHelper.encrypt(user.keyConf);
        user.recordId = null;
        user.wasRestored = true;
        finishWithSuccess(callback, user);
    }

    static void createBackupFor(KeyInfo keyInfo, String pin, String password, DSSKeyInfoBackupCallback callback) {
        int[] error = new int[1];
        byte[] pfx = DSSNativeLibraryWrapper.exportPFX(keyInfo.provName, keyInfo.provType, keyInfo.containerName, pin, null, 0, error);
        if (pfx == null) {
            finishWithError(callback, new DSSError(37, error[0]));
            return;
        }
        try {
            JSONObject json = new JSONObject().put("keyInfo", keyInfo.toJson()).put("pfx", ByteUtils.base64Encode(pfx));
            finishWithSuccess(callback, seal(password, json.toString()));
        } catch (Exception e) {
            AppLogger.logErrorException("BackupsManager", "Cannot back up " + keyInfo, e);
            finishWithError(callback, new DSSError(43));
        }
    }

    /**
     * Imports the backed-up container under the PIN and keeps its key pair on this device.
     */
    static void restoreFromBackup(String backup, String password, String pin, DSSKeyInfoRestorationCallback callback) {
        String json = open(backup, password, callback);
        if (json == null) {
            return;
        }
        KeyInfo keyInfo;
        byte[] pfx;
        try {
            JSONObject root = new JSONObject(json);
            keyInfo = KeyInfo.fromJson(root.getJSONObject("keyInfo"));
            pfx = ByteUtils.base64Decode(root.getString("pfx"));
        } catch (Exception e) {
            AppLogger.logErrorException("BackupsManager", "Cannot read the key pair of the backup", e);
            keyInfo = null;
            pfx = null;
        }
        if (keyInfo == null || pfx == null) {
            finishWithError(callback, new DSSError(44));
            return;
        }
        int[] error = new int[1];
        int[] nativeError = new int[1];
        String container = DSSNativeLibraryWrapper.importPFX(keyInfo.provName, pin, false, pfx, null, 0, 0, error, nativeError);
        if (container == null || error[0] != 0) {
            finishWithError(callback, new DSSError(37, nativeError[0] != 0 ? nativeError[0] : error[0]));
            return;
        }
        keyInfo.containerName = container;
        if (!_StorageManager.getInstance().storeKeyPair(keyInfo)) {
            finishWithError(callback, new DSSError(6));
            return;
        }
        finishWithSuccess(callback, keyInfo);
    }

    private static String seal(String password, String content) throws Exception {
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        byte[] result = new byte[salt.length + iv.length + sealed.length];
        System.arraycopy(salt, 0, result, 0, salt.length);
        System.arraycopy(iv, 0, result, salt.length, iv.length);
        System.arraycopy(sealed, 0, result, salt.length + iv.length, sealed.length);
        return ByteUtils.base64Encode(result);
    }

    /**
     * The backup's content, or null once the callback has heard why not: a wrong password is error 5, a
     * backup that is not one error 44.
     */
    private static String open(String backup, String password, ru.zaltevio.mydss.sdk.v2.utils.DSSAnyCallback callback) {
        byte[] data;
        try {
            data = ByteUtils.base64Decode(backup);
        } catch (Exception e) {
            data = null;
        }
        if (data == null || data.length <= 28) {
            finishWithError(callback, new DSSError(44));
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(password, Arrays.copyOfRange(data, 0, 16)),
                    new GCMParameterSpec(128, Arrays.copyOfRange(data, 16, 28)));
            return new String(cipher.doFinal(data, 28, data.length - 28), StandardCharsets.UTF_8);
        } catch (javax.crypto.AEADBadTagException e) {
            finishWithError(callback, new DSSError(5));
        } catch (Exception e) {
            AppLogger.logErrorException("BackupsManager", "Cannot open the backup", e);
            finishWithError(callback, new DSSError(44));
        }
        return null;
    }

    private static SecretKeySpec key(String password, byte[] salt) {
        return new SecretKeySpec(Pbkdf2.deriveKey(password.getBytes(StandardCharsets.UTF_8), salt, ITERATIONS, 32), "AES");
    }
}
