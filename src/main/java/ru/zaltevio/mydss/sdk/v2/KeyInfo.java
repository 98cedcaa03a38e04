package ru.zaltevio.mydss.sdk.v2;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Class which contains info about created key container
 */
public final class KeyInfo implements Serializable {
    /**
     * Only userId, provName, provType and containerName take part in equals and hashCode. Binding
     * a certificate or a request id therefore never changes a key's identity.
     */
    String userId;
    String provName;
    int provType;
    String containerName;
    String certificateId;
    boolean exportable;
    String requestId;
    KeysSourceIdentifier keysSourceIdentifier;

    /**
     * Constructor of class for generate ord import key with default parameters.
     *
     * Default parameters:
     *   provider name: null
     *   provider type: 80
     * @param userId identifier of user
     */
    public KeyInfo(String userId) {
        this.userId = userId;
        this.provName = null;
        this.provType = 80;
        // Each call draws a new random container name. Two instances built from the same userId
        // never compare equal, because containerName is part of equality.
        this.containerName = UUID.randomUUID().toString();
        this.exportable = true;
        this.keysSourceIdentifier = KeysSourceIdentifier.localGeneric;
    }

    /**
     * Returns null both when encryption yields no bytes and when it throws. Callers get no PIN
     * rather than an exception. The PIN is the Base64 text of the encrypted UTF-8 bytes of userId.
     */
    static String generatePin(String userId) {
        try {
            byte[] pin = KeyStoreHelper.encrypt(userId.getBytes(StandardCharsets.UTF_8));

            if (pin == null) {
                AppLogger.logError("KeyInfo", "Failed to generate PIN");
                return null;
            }

            return ByteUtils.base64Encode(pin);
        } catch (Exception e) {
            AppLogger.logErrorException("KeyInfo", "Failed to generate PIN", e);
            return null;
        }
    }

    public KeyInfo(String userId, String provName, int provType, String containerName) {
        this.userId = userId;
        this.provName = provName;
        this.provType = provType;
        this.containerName = containerName;
        // Every public constructor defaults to exportable and localGeneric, and leaves
        // certificateId and requestId null.
        this.exportable = true;
        this.keysSourceIdentifier = KeysSourceIdentifier.localGeneric;
    }

    /**
     * @param userId identifier of user
     * @param provName name of CSP provider
     * @param provType type of keys specified in CSP
     * @param containerName name of CSP container, use internal DSS sdk identifier
     * @param exportable set if key is exportable (can be unloaded for external usage)
     */
    public KeyInfo(String userId, String provName, int provType, String containerName, boolean exportable) {
        this.userId = userId;
        this.provName = provName;
        this.provType = provType;
        this.containerName = containerName;
        this.exportable = exportable;
        this.keysSourceIdentifier = KeysSourceIdentifier.localGeneric;
    }

    /**
     * Method for read {@link KeyInfo} from JSON-array.
     * @param keyInfoJSONArray {@link JSONObject} with {@link KeyInfo} info
     * @return null if can't read JSON or {@link KeyInfo} otherwise.
     */
    public static KeyInfo fromJson(JSONObject keyInfoJSONArray) {
        try {
            // userId, provType and containerName are required. If any is missing or has the wrong
            // type, the exception is logged and null is returned. The random container name set by
            // the constructor is always overwritten.
            KeyInfo keyPairContainer = new KeyInfo(
                    keyInfoJSONArray.getString("userId")
            );

            keyPairContainer.provType = keyInfoJSONArray.getInt("provType");
            keyPairContainer.containerName = keyInfoJSONArray.getString("containerName");

            // Optional fields that are absent or JSON null keep the values set by the constructor.
            if (keyInfoJSONArray.has("provName") && !keyInfoJSONArray.isNull("provName"))
                keyPairContainer.provName = keyInfoJSONArray.getString("provName");

            if (keyInfoJSONArray.has("certificateId") && !keyInfoJSONArray.isNull("certificateId"))
                keyPairContainer.certificateId = keyInfoJSONArray.getString("certificateId");

            if (keyInfoJSONArray.has("requestId") && !keyInfoJSONArray.isNull("requestId"))
                keyPairContainer.requestId = keyInfoJSONArray.getString("requestId");

            // A missing isExportable reads as false, although the constructors default it to true.
            if (keyInfoJSONArray.has("isExportable") && !keyInfoJSONArray.isNull("isExportable"))
                keyPairContainer.exportable = keyInfoJSONArray.getBoolean("isExportable");
            else
                keyPairContainer.exportable = false;

            // parse never returns null, and unknown strings fall back to localGeneric. So
            // keysSourceIdentifier is non-null after loading.
            if (keyInfoJSONArray.has("keysSourceIdentifier") && !keyInfoJSONArray.isNull("keysSourceIdentifier"))
                keyPairContainer.keysSourceIdentifier = KeysSourceIdentifier.parse(keyInfoJSONArray.getString("keysSourceIdentifier"));
            else
                keyPairContainer.keysSourceIdentifier = KeysSourceIdentifier.localGeneric;

            return keyPairContainer;
        } catch (Exception e) {
            AppLogger.logErrorException("KeyInfo", "Cannot construct JSON for KeyPair container", e);
        }
        return null;
    }

    /**
     * Both fields are copied as they are, so a null in newState clears the value here.
     */
    void copyIdentifiersFrom(KeyInfo newState) {
        this.requestId = newState.requestId;
        this.certificateId = newState.certificateId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || KeyInfo.class != o.getClass()) {
            return false;
        } else {
            KeyInfo that = (KeyInfo) o;
            if (this.provType != that.provType)
                return false;
            // userId and containerName must be non-null here, or the comparison throws.
            if (!this.userId.equals(that.userId))
                return false;
            if (!Objects.equals(this.provName, that.provName))
                return false;
            return this.containerName.equals(that.containerName);
        }
    }

    /**
     * Method to get identifier of certificate or null if certificate doesn't bind to this keys yet.
     * @return certificate identifier of null
     */
    @Nullable
    public String getCertificateId() {
        return certificateId;
    }

    /**
     * Method for get CSP container name for this key.
     * @return CSP container name
     */
    public String getContainerName() {
        return containerName;
    }

    public KeysSourceIdentifier getKeysSourceIdentifier() {
        return keysSourceIdentifier;
    }

    /**
     * Method for get user identifier of current {@link KeyInfo}.
     * @return user identifier
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Method for get CSP provider name for this keys or null if using default name.
     * @return CSP provider name or null
     */
    @Nullable
    public String getProvName() {
        return provName;
    }

    /**
     * Method for get CSP provider keys type for this keys.
     * @return CSP provider keys type
     */
    public int getProvType() {
        return provType;
    }

    /**
     * Method to get identifier of CSR for current keys or null if CSR wasn't created yet.
     * @return certificate request identifier of null
     */
    @Nullable
    public String getRequestId() {
        return requestId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, provName, provType, containerName);
    }

    /**
     * Method for check that current keys have bound certificate or not.
     * @return true if certificate was installed,
     *         false otherwise
     */
    public boolean isCertificateInstalled() {
        // Only certificateId is consulted; requestId has no effect on the result.
        return certificateId != null;
    }

    /**
     * True if key is exportable (can be unloaded for external usage), false otherwise.
     * @return True if key is exportable
     */
    public boolean isExportable() {
        return exportable;
    }

    /**
     * Method for construct  {@link JSONObject} from current object.
     * @return JSON object
     */
    public JSONObject toJson() {
        // org.json drops a key when it is put with a null value. Null provName, certificateId and
        // requestId are therefore left out, and fromJson reads them back as null.
        JSONObject result = new JSONObject();
        try {
            result.put("userId", userId);
            result.put("provName", provName);
            result.put("provType", provType);
            result.put("containerName", containerName);
            result.put("isExportable", exportable);
            result.put("certificateId", certificateId);
            result.put("requestId", requestId);
            // If this throws, the error is logged and the partly filled object is still returned.
            result.put("keysSourceIdentifier", keysSourceIdentifier.getValue());
        } catch (Exception e) {
            AppLogger.logErrorException("KeyInfo", "Cannot construct JSON for KeyPair container", e);
        }

        return result;
    }

    /**
     * Method for construct string representation of {@link KeyInfo}.
     * @return string representation of {@link KeyInfo}
     */
    @Override
    public String toString() {
        // Relies on keysSourceIdentifier being non-null, which every shown constructor and
        // fromJson ensure.
        return "KeyInfo{" +
                "userId='" + userId + '\'' +
                ", provName='" + provName + '\'' +
                ", provType=" + provType +
                ", containerName='" + containerName + '\'' +
                ", isExportable='" + exportable + '\'' +
                ", requestId='" + requestId + '\'' +
                ", certificateId='" + certificateId + '\'' +
                ", keysSourceIdentifier='" + keysSourceIdentifier.getValue() + '\'' +
                '}';
    }
}
