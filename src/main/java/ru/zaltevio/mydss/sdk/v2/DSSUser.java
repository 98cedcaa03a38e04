/*
 * Holds one user's pair of private keys and their metadata, and drives the native DSS library to
 * turn those stored blobs into live key handles for signing and HMAC. Native handles are never
 * kept directly: authHandle, hmacHandle and the transport key are long cache keys, derived from
 * SHA-256 strings, under which HandleHelper stores the real native handle. A user is built either
 * by importFromAPI from a server response or by importFromStorage from saved JSON, and
 * exportToJSON writes the same storage fields back. Keys become usable through activate, which
 * imports both blobs with an activation code, or lazily through getHandleAuth and
 * hasValidHmacHandle, which unwrap the KeyStoreHelper layer and import with a fixed password. The
 * transport key must be fetched by getTransportKey before getPublicKeyInfo or decryptEncryptedKey
 * can find it.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

/**
 * <p>Represents a single user's private key</p>
 * <p>Class stores two private keys:<br>
 * authKey and confirmKey. The second one is used to calculate HMAC.</p>
 * <p>After instantiation it is necessary to call {@link #activate(String)} to provide activation code to decrypt private keys.</p>
 * <p>This activation code may be default (which is known for everyone) or some user-defined value.</p>
 *
 * */

public final class DSSUser extends KeyImportBase implements Serializable {

    /**
     * Compared by validateCheckSum against the KeyStoreHelper-decrypted blob; a null or empty
     * value makes that check pass.
     */
    protected String checksumKeyAuth;// Checksum of plain kAuth blob
    protected String checksumKeyConf;// Checksum of plain kConf blob
    /**
     * Bit flags reported by the native import; activate requires bits 0x80, 0x200 and 1 to equal
     * those of confirmKeyFlags and bits 0x60 to be clear.
     */
    protected int authKeyFlags;
    /**
     * Same layout as authKeyFlags; isDenyStoreWithOSProtection, isWeakness and isWithFingerPrint
     * all read their bits from this field, not from authKeyFlags.
     */
    protected int confirmKeyFlags;
    protected byte[] keyAuth;//encrypted blob of KAuth
    protected byte[] keyConf;//encrypted blob of KConf
    protected String dssUserId;//userId registered on DSS server
    protected String name;//key name
    protected long notAfter;//not usable after this date
    protected long notBefore;//not usable before this date
    protected String myDssKeyId;//keyId registered on DSS server
    protected String serviceUrl;
    /**
     * calculateHandle hashes this value with the key type, so a new uuid gives both keys new cache
     * keys in HandleHelper.
     */
    protected String uuid;//random unique identifier assigned during import
    /**
     * Cache key for kAuth in HandleHelper, not the native handle itself; 0 means not set yet.
     */
    protected long authHandle;
    /**
     * Cache key for kConf in HandleHelper; 0 means not set, and hasValidHmacHandle may then adopt
     * a derived key that is already cached.
     */
    protected long hmacHandle;
    /**
     * Persisted by ordinal, so the order of the ActivationState constants must not change.
     */
    protected ActivationState activationState = ActivationState.INIT;
    /**
     * Default used until storage or update supplies another value.
     */
    protected int codeExpirationInterval = 180;
    protected String recordId;
    protected String externalId;
    protected String alias;
    protected String profile;
    protected boolean nonceRequired;
    protected String qrCode;
    protected DSSDevice.DSSDeviceStatus status;
    protected boolean fingerprintSet;
    protected String userName;
    protected String encryptedBlobs;

    protected byte[] encryptedFingerprint;
    protected int rawFingerprintLength;
    protected boolean wasRestored;

    protected byte [] passwordPolicy;
    protected byte [] wrongAttemptsCount;
    protected byte [] lastWrongAttemptTime;
    protected byte [] lastPasswordMetaUpdateTime;

    /**
     * Base64 text used by decryptEncryptedKey together with the transport key; it is not written
     * by exportToJSON.
     */
    protected String publicKey;
    /**
     * Optional Base64 entropy that decryptEncryptedKey passes to the native library before
     * decrypting; not persisted.
     */
    protected String seed;

    protected String mfmSecurityToken;
    protected String deviceToken;

    /**
     * Instances come from importFromStorage, or are filled in by importFromAPI.
     */
    protected DSSUser() {
    }

    /** Derives the constant cache key under which the transport key handle is stored.
     * @return unique value used to get transport key.
     */
    protected static long calculateTransportHandle() {
        // The input string is constant, so every user and every call gets the same cache key: one
        // transport key slot shared by the whole process. String.hashCode gives an int, widened
        // here to long.
        return ByteUtils.bytesToHexString(CryptoHelper.sha256OfString("4")).hashCode();
    }

    /** Calculate HMAC of content with given key*/
    protected static int generateHMAC(long handle, byte[] content, byte[] result) {
        AppLogger.logDebug("DSSUser", "   --- generateHMAC");
        // The caller supplies the result buffer, which the native call fills; the native code is
        // returned unchanged, with 0 meaning success.
        int error = DSSNativeLibraryWrapper.generateHMAC(handle, content, content.length, 0, result);
        if (error != 0) {
            AppLogger.logError("DSSUser", "Failed go generate HMAC with result " + error);
        } else
            AppLogger.logDebug("DSSUser", "Generated HMAC: " + ByteUtils.bytesToHexString(result));
        return error;
    }


    protected static PublicKeyInfo getPublicKeyInfo() {
        AppLogger.logDebug("DSSUser", " --- getPublicKeyInfo");
        PublicKeyInfo info = new PublicKeyInfo();
        // Needs getTransportKey to have stored a handle under this cache key first.
        long handle = HandleHelper.getHandleValue(calculateTransportHandle());
        int[] result = new int[1];
        info.publicKey = DSSNativeLibraryWrapper.getPublicKeyInfo(handle, result);
        if (info.publicKey == null){
            AppLogger.logError("DSSUser", "Error in getPublicKeyInfo, result is " + result[0]);
        }
        // errorCode is set on success and failure alike; a null publicKey is what marks failure.
        info.errorCode = result[0];
        return info;
    }

    /** Retrieves the transport key from Native SDK (for later usage in user's key import)
     * @return SDK error*/
    protected static int getTransportKey() {
        long[] handle = new long[1];
        int error = DSSNativeLibraryWrapper.getTransportKey(handle);
        // Any native failure is reported as 37 and the native code itself is dropped.
        if (error != 0) {
            return 37;
        } else {
            // Stores the native transport handle under the shared constant cache key that
            // getPublicKeyInfo and decryptEncryptedKey read.
            HandleHelper.addHandle(calculateTransportHandle(), handle[0]);
            return 0;
        }
    }

    /** Create object from JSON that was previously saved to storage
     * @param userJson user fields in JSON format
     * */
    protected static DSSUser importFromStorage(JSONObject userJson) {
        // Fields read with getString/getInt/getLong are required: if one is absent, the
        // JSONException lands in the outer catch and the whole import returns null. The
        // JsonFieldReader reads are the optional fields.
        try {
            DSSUser user = new DSSUser();
            AppLogger.logDebug("DSSUser", "Importing DSSUser from storage");
            // Stored as hex by exportToJSON, so hexToBytes reverses that encoding.
            user.keyAuth = ByteUtils.hexToBytes(userJson.getString(_StorageManager.Fields.KEY_AUTH.key)); //hex-string
            user.keyConf = ByteUtils.hexToBytes(userJson.getString(_StorageManager.Fields.KEY_CONF.key));//hex-string
            user.checksumKeyAuth = userJson.getString(_StorageManager.Fields.CHECKSUM_KEY_AUTH.key);
            user.checksumKeyConf = userJson.getString(_StorageManager.Fields.CHECKSUM_KEY_CONF.key);
            user.authKeyFlags = userJson.getInt(_StorageManager.Fields.AUTH_KEY_FLAGS.key);
            user.confirmKeyFlags = userJson.getInt(_StorageManager.Fields.CONFIRM_KEY_FLAGS.key);
            user.name = userJson.getString(_StorageManager.Fields.KEY_NAME.key);
            user.recordId = userJson.getString(_StorageManager.Fields.ID.key);
            user.uuid = userJson.getString(_StorageManager.Fields.UUID.key);
            user.notAfter = userJson.getLong(_StorageManager.Fields.NOT_AFTER.key);
            user.notBefore = userJson.getLong(_StorageManager.Fields.NOT_BEFORE.key);
            user.myDssKeyId = userJson.getString(_StorageManager.Fields.KID.key);
            user.dssUserId = userJson.getString(_StorageManager.Fields.USER_ID.key);
            user.serviceUrl = userJson.getString(_StorageManager.Fields.SERVICE_URL.key);
            // The stored ordinal indexes the enum: 0 INIT, 1 NOT_ACTIVATED, 2 ACTIVATED. An
            // out-of-range value throws and the method returns null.
            user.activationState = ActivationState.values()[userJson.getInt(_StorageManager.Fields.ACTIVATION_STATE_ORDINAL.key)];
            // Status is allowed to fail on its own: a missing or unknown name leaves status null
            // instead of rejecting the record.
            try {
                user.status = DSSDevice.DSSDeviceStatus.valueOf(userJson.getString(_StorageManager.Fields.STATUS.key));
            } catch (Exception ex) {
                AppLogger.logWarnException("DSSUser", "Failed to parse status, it must be acquired via updateStatus()", ex);
            }
            user.codeExpirationInterval = JsonFieldReader.getIntParam(userJson, _StorageManager.Fields.CODE_EXPIRATION_INTERVAL.key);
            // exportToJSON writes this flag as 1 or 0, so only 1 reads back as true.
            user.fingerprintSet = JsonFieldReader.getIntParam(userJson, _StorageManager.Fields.IS_FINGERPRINT_SET.key) == 1;
            user.alias = JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.KEY_ALIAS.key);
            user.deviceToken = JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.DEVICE_TOKEN.key);
            user.mfmSecurityToken = JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.MFM_SECURITY_TOKEN.key);
            user.profile = JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.PROFILE.key);
            user.nonceRequired = JsonFieldReader.getBooleanParam(userJson, _StorageManager.Fields.IS_NONCE_REQUIRED.key);
            user.externalId = JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.EXTERNAL_ID.key);
            user.qrCode = JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.QR_CODE.key);
            user.userName = JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.USER_NAME.key);
            user.encryptedFingerprint = ByteUtils.hexToBytes(JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.ENCRYPTED_FINGERPRINT.key));
            user.rawFingerprintLength = JsonFieldReader.getIntParam(userJson, _StorageManager.Fields.RAW_FINGERPRINT_LENGTH.key);
            user.wasRestored = JsonFieldReader.getBooleanParam(userJson, _StorageManager.Fields.WAS_RESTORED.key);
            user.passwordPolicy = ByteUtils.hexToBytes(JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.PASSWORD_POLICY.key));
            user.wrongAttemptsCount = ByteUtils.hexToBytes(JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.WRONG_ATTEMPTS_COUNT.key));
            user.lastWrongAttemptTime = ByteUtils.hexToBytes(JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.LAST_WRONG_ATTEMPT_TIME.key));
            user.lastPasswordMetaUpdateTime = ByteUtils.hexToBytes(JsonFieldReader.getStringParam(userJson, _StorageManager.Fields.LAST_PASSWORD_CHANGE.key));

            // Handles are not restored here; they are rebuilt later on demand by getHandleAuth and
            // hasValidHmacHandle.
            return user;

        } catch (Exception ex) {
            AppLogger.logErrorException("DSSUser", "Failed to import user from storage", ex);
            return null;
        }
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * <p>Takes activation code as input and uses it to decrypt private keys kAuth and kConf for further usage</p>
     * <p>Activation code may be default (which is known for everyone) or some user-defined value.</p>
     * @param activationCode either default activation code or user-defined one
     * @return SDK error
     * */
    protected DSSError activate(String activationCode) {
        // Only logs whether the default code was given, never the code itself.
        AppLogger.logInfo("DSSUser", "Activating DSSUser. Default activation code is used: " + "11111111".equals(activationCode));
        // Checks run in this order: an empty code gives 2, an already activated user gives 0
        // without touching keys, and a key that is already usable gives 15.
        if (activationCode == null || activationCode.isEmpty()) {
            return new DSSError(2);
        } else if (activationState == ActivationState.ACTIVATED) {
            AppLogger.logWarn("DSSUser", "No need for activation");
            return new DSSError(0);
        } else if (checksumKeyAuth != null && isReadyToSign()) {
            return new DSSError(15);
        }

        // key type 1 is kConf, 2 is kAuth
        DSSError error = importEncryptedKey(keyConf, activationCode, 1, true);
        AppLogger.logInfo("DSSUser", "Imported encrypted kConf with result " + error.getType());
        // importEncryptedKey gives 5 when the native library reports error 6.
        if (error.getType() == 5) {
            // We need this status to understand that wrong code was used
            return new DSSError(10);
        } else if (error.getType() != 0) {
            return error;
        }

        // A wrong code here leaves the kConf handle from the step above cached and hmacHandle set,
        // while activationState stays unchanged.
        error = importEncryptedKey(keyAuth, activationCode, 2, true);
        AppLogger.logInfo("DSSUser", "Imported encrypted kAuth with result " + error.getType());
        if (error.getType() == 5) {
            // We need this status to understand that wrong code was used
            return new DSSError(10);
        } else if (error.getType() != 0) {
            return error;
        }

        AppLogger.logDebug("DSSUser", "Checking key flags");

        // deny-store (0x80), weakness (0x200) and fingerprint (1) flags must match; bits 0x60 must be clear on kAuth
        if((authKeyFlags & 0x80) == (confirmKeyFlags & 0x80)
                && (authKeyFlags & 0x200) == (confirmKeyFlags & 0x200)
                && (authKeyFlags & 1) == (confirmKeyFlags & 1)
                && (authKeyFlags & 0x60) == 0){
            activationState = ActivationState.ACTIVATED;
            return new DSSError(0);
        } else {
            return new DSSError(14);
        }
    }

    /** Returns the cache key of the handle for the given key type.
     * If it is not set yet, it is derived from uuid and key type. */
    protected long calculateHandle(byte keyType) {
        // Types other than 1 and 2 keep usedHandle at 0 and so always get the derived value.
        long usedHandle = 0;
        switch (keyType) {
            case 2:
                usedHandle = authHandle;
                break;
            case 1:
                usedHandle = hmacHandle;
                break;
        }
        // A stored cache key is reused as is; only an unset one is derived.
        if (usedHandle == 0) {
            // Example: uuid "abc" and type 2 hash the string "abc2" with SHA-256, and
            // String.hashCode of its hex form becomes the key, which is the same on every call for
            // that uuid.
            usedHandle = ByteUtils.bytesToHexString(CryptoHelper.sha256OfString(uuid + (int) keyType)).hashCode();
        }
        AppLogger.logVerbose("DSSUser", "Handle of type " + (int) keyType + ": " + usedHandle);
        return usedHandle;
    }

    /** Decrypt blobs with key received earlier from Native SDK.
     * @return SDK error*/
    protected DSSError decryptEncryptedKey() {
        AppLogger.logDebug("DSSUser", " --- decryptEncryptedKey");
        // The entropy is added before decryption, and a failure here stops the method before the
        // transport key is used.
        if (seed != null && !seed.isEmpty()){
            int result = DSSNativeLibraryWrapper.addEntropy(ByteUtils.base64Decode(seed));
            AppLogger.logDebug("DSSUser", "Added entropy with result: " +  result);
            if (result!= 0){
                AppLogger.logError("DSSUser", "Failed to add entropy");
                return new DSSError(37, result);
            }
        }
        // Uses the transport key cached by getTransportKey.
        long handle = HandleHelper.getHandleValue(calculateTransportHandle());
        byte [] publicKeyBytes = ByteUtils.base64Decode(publicKey);
        byte [] blobsBytes = ByteUtils.base64Decode(encryptedBlobs);
        int[] result = new int[1];
        byte [] decryptedBlobs = DSSNativeLibraryWrapper.decryptEncryptedKey(handle, publicKeyBytes, publicKeyBytes.length, blobsBytes, blobsBytes.length, result);
        if (decryptedBlobs == null){
            AppLogger.logError("DSSUser", "Error in decryptEncryptedKey, result is " + result[0]);
           return new DSSError(37, result[0]);
        }

        AppLogger.logDebug("DSSUser", "Got blobs with length of " + decryptedBlobs.length + " bytes");

        //first half of decrypted keys is KAuth, second half is kConfirm
        keyAuth = HandleHelper.copyRange(decryptedBlobs, 0, decryptedBlobs.length/2);
        keyConf = HandleHelper.copyRange(decryptedBlobs, decryptedBlobs.length/2, decryptedBlobs.length);
        // Only the blobs are replaced; no handles are created, and checksums are not updated here.
        return new DSSError(0);
    }

    /**
     * Exports a key after it's content has been decrypted
     *
     * @param password password that was used for keys protection
     * @param keyType 2 for kAuth or 1 for kConf
     * @return result code
     */
    protected DSSError exportKey(String password, int keyType) {
        AppLogger.logInfo("DSSUser", "Exporting " + (keyType == 1 ? "KConf" : "KAuth"));
        long handle = 0;
        int flags = 0;
        // A key whose handle was never imported gives 13. For a keyType other than 1 or 2, handle
        // and flags stay 0 and the native call is still made.
        switch (keyType) {
            case 2:
                if (authHandle == 0) {
                    return new DSSError(13);
                }
                handle = HandleHelper.getHandleValue(authHandle);
                flags = authKeyFlags;
                break;
            case 1:
                if (hmacHandle == 0) {
                    return new DSSError(13);
                }
                handle = HandleHelper.getHandleValue(hmacHandle);
                flags = confirmKeyFlags;
                break;
        }

        int[] result = new int[1];

        // The flags go to the native library as 4 bytes, and the key name is the DSS key id, the
        // same name used when importing.
        byte[] flagsToExport = ByteUtils.intToBytes(flags);
        AppLogger.logDebug("DSSUser", "Exporting flags: " + ByteUtils.bytesToHexString(flagsToExport));
        byte[] keyName = myDssKeyId.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] exportedKey = DSSNativeLibraryWrapper.exportKey(
                handle,
                keyName,
                keyName.length,
                passwordBytes,
                passwordBytes.length,
                32820,
                flagsToExport,
                result);

        if (exportedKey == null) {
            AppLogger.logError("DSSUser", "Error in exportKey, result is " + result[0]);
            return new DSSError(37, result[0]);
        } else {
            AppLogger.logInfo("DSSUser", "Key exported, length = " + exportedKey.length);
        }
        // On success the stored blob for the type is replaced with the password-protected export;
        // the checksum fields are left as they were.
        if (keyType == 1) {
            keyConf = exportedKey;
        } else if (keyType == 2) {
            keyAuth = exportedKey;
        }
        return new DSSError(0);
    }

    /** Create JSON-object to be saved to storage
     * @return json representation of fields that are required to restore the user*/
    protected JSONObject exportToJSON() {
        // Must mirror importFromStorage field by field. Handles, seed, publicKey and
        // encryptedBlobs are not written.
        JSONObject json = new JSONObject();
        try {
            json.put(_StorageManager.Fields.KEY_AUTH.key, ByteUtils.bytesToHexString(keyAuth));
            json.put(_StorageManager.Fields.KEY_CONF.key, ByteUtils.bytesToHexString(keyConf));
            json.put(_StorageManager.Fields.CHECKSUM_KEY_AUTH.key, checksumKeyAuth);
            json.put(_StorageManager.Fields.CHECKSUM_KEY_CONF.key, checksumKeyConf);
            json.put(_StorageManager.Fields.AUTH_KEY_FLAGS.key, authKeyFlags);
            json.put(_StorageManager.Fields.CONFIRM_KEY_FLAGS.key, confirmKeyFlags);
            json.put(_StorageManager.Fields.ID.key, recordId);//record id in local storage
            json.put(_StorageManager.Fields.KEY_NAME.key, name);
            json.put(_StorageManager.Fields.UUID.key, uuid);
            json.put(_StorageManager.Fields.NOT_AFTER.key, notAfter);
            json.put(_StorageManager.Fields.NOT_BEFORE.key, notBefore);
            json.put(_StorageManager.Fields.KID.key, myDssKeyId);//keyId in DSS
            json.put(_StorageManager.Fields.USER_ID.key, dssUserId);//userId in DSS
            json.put(_StorageManager.Fields.SERVICE_URL.key, serviceUrl);
            json.put(_StorageManager.Fields.ACTIVATION_STATE_ORDINAL.key, activationState.ordinal());
            // With org.json, putting null removes the key, so a null status is simply absent and
            // importFromStorage then leaves status null.
            json.put(_StorageManager.Fields.STATUS.key, status == null? null : status.name());
            json.put(_StorageManager.Fields.CODE_EXPIRATION_INTERVAL.key, codeExpirationInterval);
            json.put(_StorageManager.Fields.IS_FINGERPRINT_SET.key, fingerprintSet? 1 : 0);
            json.put(_StorageManager.Fields.KEY_ALIAS.key, alias);
            json.put(_StorageManager.Fields.DEVICE_TOKEN.key, deviceToken);
            json.put(_StorageManager.Fields.MFM_SECURITY_TOKEN.key, mfmSecurityToken);
            json.put(_StorageManager.Fields.PROFILE.key, profile);
            json.put(_StorageManager.Fields.IS_NONCE_REQUIRED.key, nonceRequired);
            json.put(_StorageManager.Fields.EXTERNAL_ID.key, externalId);
            json.put(_StorageManager.Fields.QR_CODE.key, qrCode);
            json.put(_StorageManager.Fields.USER_NAME.key, userName);
            // Fingerprint data is written only when present; its length goes with it.
            if (encryptedFingerprint != null) {
                json.put(_StorageManager.Fields.ENCRYPTED_FINGERPRINT.key, ByteUtils.bytesToHexString(encryptedFingerprint));
                json.put(_StorageManager.Fields.RAW_FINGERPRINT_LENGTH.key, rawFingerprintLength);
            }
            json.put(_StorageManager.Fields.WAS_RESTORED.key, wasRestored);
            json.put(_StorageManager.Fields.PASSWORD_POLICY.key, ByteUtils.bytesToHexString(passwordPolicy));
            json.put(_StorageManager.Fields.WRONG_ATTEMPTS_COUNT.key, ByteUtils.bytesToHexString(wrongAttemptsCount));
            json.put(_StorageManager.Fields.LAST_WRONG_ATTEMPT_TIME.key, ByteUtils.bytesToHexString(lastWrongAttemptTime));
            json.put(_StorageManager.Fields.LAST_PASSWORD_CHANGE.key, ByteUtils.bytesToHexString(lastPasswordMetaUpdateTime));

            AppLogger.logDebug("DSSUser", "DSSUser has been exported");
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSUser", "Cannot export user", ex);
            // Any failure, such as an array that bytesToHexString cannot handle, returns null
            // rather than a partial object.
            return null;
        }
        return json;
    }

    /**
     * @return alias of user
     */
    public String getAlias() {
        return alias;
    }

    public int getAuthKeyFlags() {
        return authKeyFlags;
    }

    /**
     * @return interval that code stays valid
     */
    public int getCodeExpirationInterval() {
        return codeExpirationInterval;
    }

    public int getConfirmKeyFlags() {
        return confirmKeyFlags;
    }

    /**
     * @return dss id of user
     */
    public String getDSSUserId() {
        return dssUserId;
    }

    public String getExternalId() {
        return externalId;
    }

    /** Get handle of kAuth key to be used in SDK calls*/
    protected long getHandleAuth() {
        // Returns the cache key, not the native handle; callers resolve it through HandleHelper,
        // as isReadyToSign does.
        AppLogger.logDebug("DSSUser", "Current handle for kAuth: " + authHandle);
        long authKeyDSSHandle = 0;
        if (authHandle != 0){
            authKeyDSSHandle = HandleHelper.getHandleValue(authHandle);
            AppLogger.logDebug("DSSUser", "Got dss handle for kAuth: " + authKeyDSSHandle);
        }
        // A set cache key that no longer maps to a native handle is treated like an unset one, so
        // the key is re-imported.
        if (authHandle == 0 || authKeyDSSHandle == 0) {
            if (keyAuth == null) {
                AppLogger.logWarn("DSSUser", "kAuth is null, handle won't be calculated");
                return 0;
            } else if (checksumKeyAuth == null) {
                // This only logs a warning: with a null checksum, validateCheckSum returns true
                // and the import goes ahead.
                AppLogger.logWarn("DSSUser", "Checksum for kAuth is null, probably it has not been exported yet");
            }
            // Removes the KeyStoreHelper layer before the native import; the checksum is compared
            // against this unwrapped form.
            byte[] keyAuthDecrypted  = KeyStoreHelper.decrypt(keyAuth, 81);
            if (!validateCheckSum(checksumKeyAuth, keyAuthDecrypted)) {
                AppLogger.logError("DSSUser", "Checksums don't match for KAuth after hardware decryption");
                return 0;
            } else {
                // A successful import sets authHandle and authKeyFlags as a side effect, so
                // authHandle returned below is the fresh cache key.
                DSSError error = importEncryptedKey(keyAuthDecrypted, "KrB+DDJh,.),7R5V", 2, false);
                if (error.getType() != 0) {
                    AppLogger.logError("DSSUser", "Decoding KAuth with default password failed with result: " + error.getMessage());
                    return 0;
                }
            }
        }
        return authHandle;
    }

    /**
     * Get myDSS key identifier
     * @return key ID
     */
    public String getMyDSSKeyID() {
        return myDssKeyId;
    }

    /**
     * Get key name
     * @return key name
     */
    public String getName() {
        return name;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public long getNotBefore() {
        return notBefore;
    }

    /**
     * @return decrypted password policy
     */
    protected int getPasswordPolicy() {
        // The stored bytes are unwrapped by KeyStoreHelper and read as an int; the stored value is
        // never kept decrypted.
        return ByteUtils.bytesToInt(KeyStoreHelper.decrypt(passwordPolicy, 4));
    }

    /**
     * @return name of current user profile
     */
    public String getProfile() {
        return profile;
    }

    public String getRegisteredPushToken() {
        return deviceToken;
    }

    /**
     * @return device status of this key
     */
    public DSSDevice.DSSDeviceStatus getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    /** Check whether kConf is decoded and private key has valid SDK handle
     * @return whether the key can be used to calculate HMAC*/
    protected boolean hasValidHmacHandle() {
        boolean validConfHandle;
        // With no stored cache key, the key derived from uuid is tried; if HandleHelper already
        // holds it, it is adopted without a new import.
        if (hmacHandle == 0) {
            long calculatedHandle = calculateHandle((byte) 1);
            validConfHandle = HandleHelper.hasHandle(calculatedHandle);
            if (validConfHandle) {
                hmacHandle = calculatedHandle;
            }
        } else {
            validConfHandle = HandleHelper.hasHandle(hmacHandle);
        }
        if (!validConfHandle){
            if (keyConf == null) {
                AppLogger.logWarn("DSSUser", "kConf is null, handle won't be calculated");
                return false;
            } else {
                // Check kConf by default password
                byte [] keyConfDecrypted  = KeyStoreHelper.decrypt(keyConf, 81);
                if (!validateCheckSum(checksumKeyConf, keyConfDecrypted)) {
                    AppLogger.logError("DSSUser", "Checksums don't match for kConf after hardware decryption");
                    return false;
                } else {
                    // Failure here is expected when kConf is protected by a user-defined code
                    // rather than the fixed password, so it only returns false.
                    DSSError error = importEncryptedKey(keyConfDecrypted, "KrB+DDJh,.),7R5V", 1, false);
                    if (error.getType() != 0) {
                        AppLogger.logDebug("DSSUser", "Decoding kHMAC with default password failed (result " + error.getMessage() + "), probably it was encoded with user-defined password");
                        return false;
                    } else {
                        AppLogger.logDebug("DSSUser", "kHMAC was decoded with default password");
                        return true;
                    }
                }
            }
        } else {
            AppLogger.logDebug("DSSUser", "handleHMac is correct");
            return true;
        }
    }

    /** Import encrypted kAuth/kConf for further usage.
     * Call to Native DSS decrypts them and returns a handle which can be used in further SDK calls.
     * @param keyBlob value to be imported
     * @param password password to decrypt private key
     * @param keyType 2 for kAuth or 1 for kConf
     * @param activation whether the call is made on activation step
     * @return SDK error
     */
    protected DSSError importEncryptedKey(byte[] keyBlob, String password, int keyType, boolean activation) {
        AppLogger.logInfo("DSSUser", "Importing encrypted " + (keyType == 1 ? "KConf" : "KAuth"));
        // handle and flags are out-parameters the native call fills: one native handle and 4 flag
        // bytes.
        long[] handle = new long[1];
        byte[] flags = new byte[4];
        byte[] passwordBytes = password.getBytes();
        byte[] keyName = myDssKeyId.getBytes();
        int error = DSSNativeLibraryWrapper.importEncryptedKey(keyName, keyName.length, keyBlob, passwordBytes, passwordBytes.length, handle, flags);
        if (error != 0) {
            // Only native error 6 is treated as a wrong password and mapped to 5; the branches
            // below only choose the log message.
            if (error == 6){
                if (activation && "11111111".equals(password)){
                    AppLogger.logInfo("DSSUser", (keyType == 1 ? "KConf" : "KAuth") + " was not decrypted with default activation code");
                } else if (keyType == 1 && "KrB+DDJh,.),7R5V".equals(password)) {
                    AppLogger.logInfo("DSSUser", "KConf was not decrypted with default password");
                } else {
                    AppLogger.logWarn("DSSUser", (activation? "Activation code" : "Password") + " is wrong for " + (keyType == 1 ? "KConf" : "KAuth"));
                }
                return new DSSError(5);
            } else {
                AppLogger.logError("DSSUser", "Error in importEncryptedKey, result is " + error);
                // Other native errors become 37 with the native code attached.
                return new DSSError(37, error);
            }
        }
        int keyFlags = ByteUtils.bytesToInt(flags);
        AppLogger.logDebug("DSSUser", "Imported flags: " + keyFlags);
        // On success the native handle is cached under the derived key and the flags reported by
        // the library overwrite the stored ones. For a keyType other than 1 or 2 the handle is not
        // cached.
        switch (keyType) {
            case 1:
                hmacHandle = calculateHandle((byte) 1);
                HandleHelper.addHandle(hmacHandle, handle[0]);
                confirmKeyFlags = keyFlags;
                break;
            case 2:
                authHandle = calculateHandle((byte) 2);
                HandleHelper.addHandle(authHandle, handle[0]);
                authKeyFlags = keyFlags;
        }
        AppLogger.logVerbose("DSSUser", "Handle for key type " + keyType + " = " + handle[0]);
        return new DSSError(0);
    }

    public boolean isActivated() {
        return activationState == ActivationState.ACTIVATED;
    }
    
    public boolean isDenyStoreWithOSProtection(){
        // Reads the kConf flags only; activate requires this bit to match on kAuth.
        return (confirmKeyFlags & 0x80) != 0;
    }

    /**
     * @return whether prerequisites for signing are fulfilled
     */
    public boolean isReadyToSign() {
        AppLogger.logInvoked("DSSUser", "isReadyToSign()");
        // Evaluated left to right, so kConf is only checked or imported when kAuth already has a
        // cached handle.
        return HandleHelper.hasHandle(getHandleAuth()) && hasValidHmacHandle();
    }

    public boolean isWeakness(){
        return (confirmKeyFlags & 0x200) != 0;
    }

    public boolean isWithFingerPrint(){
        return (confirmKeyFlags & 1) != 0;
    }

    public boolean qRVerificationRequired() {
        // Mirrors verificationRequired: both need NotVerified, and nonceRequired decides which one
        // is true.
        return status == DSSDevice.DSSDeviceStatus.NotVerified && nonceRequired;
    }

    /** Reset SDK handles for the key*/
    public int reset() {
        // Frees the native kAuth handle only if its cache entry still resolves, then clears both
        // the cache entry and the field.
        if (authHandle != 0 && HandleHelper.getHandleValue(authHandle) != 0) {
            DSSNativeLibraryWrapper.freeHandle(HandleHelper.getHandleValue(authHandle));
            HandleHelper.removeHandle(authHandle);
            authHandle = 0;
        }
        // hasValidHmacHandle may import kConf with the fixed password before it is freed; a kConf
        // protected by a user code is left alone.
        if (hasValidHmacHandle()) {
            // hmacHandle is a cache key, the native handle is looked up by it
            DSSNativeLibraryWrapper.freeHandle(HandleHelper.getHandleValue(hmacHandle));
            HandleHelper.removeUserHandle(this);
            hmacHandle = 0;
        }
        // The QR code is kept only while approval is still pending.
        if (status != DSSDevice.DSSDeviceStatus.ApproveRequired) {
            qrCode = null;
        }
        // Always 0; native free results are not checked.
        return 0;
    }

    protected void saveChecksum() {
        // validateCheckSum later compares these against KeyStoreHelper.decrypt of the stored blob,
        // so they must be taken while keyAuth and keyConf hold the blobs in that unwrapped form.
        checksumKeyConf = CryptoHelper.base64Sha256(keyConf);
        checksumKeyAuth = CryptoHelper.base64Sha256(keyAuth);
    }

    @Override
    public String toString() {
        return "DSSUser{" +
                "dssUserId='" + dssUserId + '\'' +
                ", myDssKeyID='" + myDssKeyId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /** Replace the most important fields of the object by values from another one.
     * @param anotherUser user which values will be applied
     * */
    protected void update(DSSUser anotherUser) {
        // Arrays are assigned by reference, so both objects share the same byte arrays afterwards.
        // recordId, qrCode, fingerprint data and wasRestored are not copied.
        this.keyAuth = anotherUser.keyAuth;
        this.keyConf = anotherUser.keyConf;
        this.checksumKeyAuth = anotherUser.checksumKeyAuth;
        this.checksumKeyConf = anotherUser.checksumKeyConf;
        this. authKeyFlags = anotherUser.authKeyFlags;
        this.confirmKeyFlags = anotherUser.confirmKeyFlags;
        // Handle cache keys are copied as well, so both objects point at the same cached native
        // handles.
        this.authHandle = anotherUser.authHandle;
        this.hmacHandle = anotherUser.hmacHandle;
        this.name = anotherUser.name;
        this.uuid = anotherUser.uuid;
        this.notAfter = anotherUser.notAfter;
        this.notBefore = anotherUser.notBefore;
        this.myDssKeyId = anotherUser.myDssKeyId;
        this.dssUserId = anotherUser.dssUserId;
        this.serviceUrl = anotherUser.serviceUrl;
        this.activationState = anotherUser.activationState;
        this.fingerprintSet = anotherUser.fingerprintSet;
        this.externalId = anotherUser.externalId;
        this.userName = anotherUser.userName;
        this.codeExpirationInterval = anotherUser.codeExpirationInterval;
        this.encryptedBlobs = anotherUser.encryptedBlobs;
        this.alias = anotherUser.alias;
        this.seed = anotherUser.seed;
        this.publicKey = anotherUser.publicKey;
        this.profile = anotherUser.profile;
        this.nonceRequired = anotherUser.nonceRequired;
        this.status = anotherUser.status;
        this.deviceToken = anotherUser.deviceToken;
        this.mfmSecurityToken = anotherUser.mfmSecurityToken;
        this.passwordPolicy = anotherUser.passwordPolicy;
        this.wrongAttemptsCount = anotherUser.wrongAttemptsCount;
        this.lastWrongAttemptTime = anotherUser.lastWrongAttemptTime;
        this.lastPasswordMetaUpdateTime = anotherUser.lastPasswordMetaUpdateTime;
    }

    protected boolean updateFromDeviceInfo(DSSDevice deviceInfo){
        // These fields are overwritten even when the device info holds null; only alias keeps its
        // old value when the new one is null.
        profile = deviceInfo.profile;
        nonceRequired = deviceInfo.nonceRequired;
        dssUserId = deviceInfo.dssUserId;
        userName = deviceInfo.userName;
        status = deviceInfo.status;
        qrCode = deviceInfo.qrCode;
        if (deviceInfo.alias != null){
            alias = deviceInfo.alias;
        }
        // Returns the storage update result for stored users and true for users with no record id.
        if (recordId != null)
            // Only users that are saved to storage are updated there
            return _StorageManager.getInstance().updateRecord2(this);
        return true;
    }

    /**
     * Check whether sha-256 sum of keyArr corresponds to it's string representation
     * @param strChecksum string representation of correct checksum
     * @param keyArr array of bytes that values is compared to given checksum
     * @return whether checksums match
     */
    protected boolean validateCheckSum(String strChecksum, byte[] keyArr) {
        // A missing checksum counts as a match, so unverified blobs are accepted.
        if (strChecksum != null && !strChecksum.isEmpty()) {
            String actualChecksum = CryptoHelper.base64Sha256(keyArr);
            AppLogger.logDebug("DSSUser", "Checksums: " + strChecksum + "/" + actualChecksum);
            // The comparison ignores case.
            return strChecksum.equalsIgnoreCase(actualChecksum);
        }
        return true;
    }

    /**
     * @return whether the device is not verified yet and no nonce is required
     */
    public boolean verificationRequired() {
        return status == DSSDevice.DSSDeviceStatus.NotVerified && !nonceRequired;
    }

    /** Parse JSON object.
     * @param response JSON response from the server
     * @return parsed user*/
    @Override
    protected DSSUser importFromAPI(String response) {
        try {
            // Each call assigns a fresh uuid, so handle cache keys derived later differ from those
            // of any earlier import.
            uuid = UUID.randomUUID().toString();
            JSONObject json = new JSONObject(response);
            // uid and kid are required: if either is missing, the exception sets ready to false,
            // but the partly filled object is still returned.
            dssUserId = json.getString("uid");
            myDssKeyId = json.getString("kid");
            seed = JsonFieldReader.getStringParam(json, "seed");
            alias = JsonFieldReader.getStringParam(json, "alias");
            notAfter = JsonFieldReader.getLongParam(json, "notAfter");
            notBefore = JsonFieldReader.getLongParam(json, "notBefore");
            publicKey = JsonFieldReader.getStringParam(json, "publicKey");
            userName = JsonFieldReader.getStringParam(json, "userName");
            serviceUrl = JsonFieldReader.getStringParam(json, "serviceUrl");
            // A true flag means activate must be called; otherwise the state stays INIT.
            activationState = JsonFieldReader.getBooleanParam(json, "activationRequired") ? ActivationState.NOT_ACTIVATED : ActivationState.INIT;
            qrCode = JsonFieldReader.getStringParam(json, "qrCode");
            String statusString = JsonFieldReader.getStringParam(json, "state");
            if (statusString != null) {
                try {
                    status = DSSDevice.DSSDeviceStatus.valueOf(statusString);
                } catch (Exception ex) {
                    AppLogger.logWarnException("DSSUser", "Failed to parse device status", ex);
                }
            }
            String authKeyBlob = JsonFieldReader.getStringParam(json, "authKeyBlob");// Base64
            // Blobs are replaced only when present in the response, so earlier values survive
            // otherwise.
            if (authKeyBlob != null){
                keyAuth = ByteUtils.base64Decode(authKeyBlob);
            }
            String confirmKeyBlob = JsonFieldReader.getStringParam(json, "confirmKeyBlob");
            if (confirmKeyBlob != null){
                keyConf = ByteUtils.base64Decode(confirmKeyBlob);
            }
            encryptedBlobs = JsonFieldReader.getStringParam(json, "encryptedBlobs");

            ready = true;
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSUser", "Failed to import user from API", ex);
            ready = false;
        }
        return this;
    }

    /** Import private keys.
     * @return key info
     */
    protected static KeyImportResult importEncryptedKey(byte[] keyBlob, String password, String keyName) {
        AppLogger.logInfo("DSSUser", "Importing encrypted KInit");
        KeyImportResult result = new KeyImportResult(keyName);
        long[] handle = new long[1];
        byte[] flags = new byte[4];
        byte[] keyNameBytes = keyName.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        int error = DSSNativeLibraryWrapper.importEncryptedKey(keyNameBytes, keyNameBytes.length, keyBlob, passwordBytes, passwordBytes.length, handle, flags);
        if (error != 0) {
            AppLogger.logError("DSSUser", "Error in importEncryptedKey, result is " + error);
            // Native error 6 maps to 5 and any other to 37; on success status keeps its default 0.
            result.status = error == 6 ? 5 : 37;
        }
        // handle and flags are copied whether or not the import succeeded, so callers must check
        // status first.
        result.handle = handle[0];
        result.flags = ByteUtils.bytesToInt(flags);
        AppLogger.logDebug("DSSUser", "Imported flags: " + result.flags);
        return result;
    }

    /**
     * Persisted by ordinal in exportToJSON and read back by index in importFromStorage.
     */
    protected enum ActivationState {
        INIT,
        NOT_ACTIVATED,
        ACTIVATED,
    }

    /**
     * Result of key import operation
     */
    static class KeyImportResult{
        /**
         * 0 on success, 5 for a wrong password, 37 for other native errors.
         */
        int status;
        long handle;
        int flags;
        String keyName;

        KeyImportResult(String keyName) {
            this.keyName = keyName;
        }
    }

    /**
     * publicKey is null when the native call failed; errorCode then holds the native result.
     */
    protected static class PublicKeyInfo {
        byte [] publicKey;
        int errorCode;
    }


}
