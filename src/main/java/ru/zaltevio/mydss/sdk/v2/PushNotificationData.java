package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Represents push notification data passed from the client.
 * Common use involves passing only the device push token to the SDK.
 * The other constructors additionally build an encoded token
 * describing this device and application.
 */
@SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
public final class PushNotificationData implements Serializable {
    // deviceToken is returned as is only when tokenBuilder is null. Otherwise it becomes the
    // pushAddress field inside the encoded token.
    protected final String deviceToken;
    protected final DeviceTokenBuilder tokenBuilder;
    protected final int providerUid;

    /**
     * Creates a container holding only the device push token
     * and the default provider identifier.
     *
     * @param deviceToken device push token
     */
    public PushNotificationData(String deviceToken) {
        this.deviceToken = deviceToken;
        this.tokenBuilder = null;
        // Constructors without a provider identifier use 2.
        this.providerUid = 2;
    }

    // The first two constructors get the raw push token back. The others get an encoded token,
    // rebuilt on every call from the device info current at that moment.
    public String getDeviceToken() {
        if (tokenBuilder == null) {
            return deviceToken;
        }
        else {
            return tokenBuilder.buildToken();
        }
    }

    /**
     * Creates a container holding only the device push token.
     *
     * @param deviceToken device push token
     * @param providerUid provider unique identifier
     */
    public PushNotificationData(String deviceToken, int providerUid) {
        this.deviceToken = deviceToken;
        this.tokenBuilder = null;
        this.providerUid = providerUid;
    }

    /**
     * Provide the push token and data in plain text. The data is later
     * packed into JSON and encoded to build the device token.
     *
     * @param deviceToken device push token
     * @param userSecurityHash 'userSecurityHash' attribute of 'Authenticatable' object
     * @param deviceUid 'deviceUid' attribute of 'Authenticatable' object
     * @param deviceSerialNumber value sent as 'providerUid' in the encoded token
     */
    public PushNotificationData(String deviceToken, String userSecurityHash, String deviceUid, String deviceSerialNumber) {
        this.deviceToken = deviceToken;
        this.tokenBuilder = new DeviceTokenBuilder(userSecurityHash, deviceUid, deviceSerialNumber);
        this.providerUid = 2;
    }

    /**
     * Provide the push token and data in plain text. The data is later
     * packed into JSON and encoded to build the device token.
     *
     * @param deviceToken device push token
     * @param userSecurityHash 'userSecurityHash' attribute of 'Authenticatable' object
     * @param deviceUid 'deviceUid' attribute of 'Authenticatable' object
     * @param deviceSerialNumber value sent as 'providerUid' in the encoded token
     * @param providerUid provider unique identifier
     */
    public PushNotificationData(String deviceToken, String userSecurityHash, String deviceUid, String deviceSerialNumber, int providerUid) {
        this.deviceToken = deviceToken;
        this.tokenBuilder = new DeviceTokenBuilder(userSecurityHash, deviceUid, deviceSerialNumber);
        this.providerUid = providerUid;
    }

    // This is a non-static inner class so buildToken can read the outer deviceToken. Serializing
    // it also serializes the enclosing instance.
    class DeviceTokenBuilder implements Serializable {
        private final String userSecurityHash;
        private final String deviceUid;
        private final String serialNumber;

        private DeviceTokenBuilder(String uSH, String duId, String sN) {
            userSecurityHash = uSH;
            deviceUid = duId;
            serialNumber = sN;
        }

        String buildToken() {
            // The token stays empty if any step below throws, so callers get "" instead of an
            // exception.
            String token = "";

            try {
                JSONObject jsonObject = new JSONObject();

                _DeviceInfo deviceInfo = _DeviceInfo.getInstance();

                jsonObject.put("userSecurityHash", this.userSecurityHash);
                jsonObject.put("deviceUid", this.deviceUid);
                jsonObject.put("deviceSerialNumber", "");
                // A null push token is sent as an empty string, because org.json drops a key whose
                // value is null.
                jsonObject.put("pushAddress", deviceToken != null ? deviceToken : "");
                jsonObject.put("osName", "Android");
                jsonObject.put("osVersion", deviceInfo.getDevice().getOsVersion());
                jsonObject.put("deviceModel", deviceInfo.getDevice().getModel());
                jsonObject.put("deviceName", deviceInfo.getDevice().getManufacturer());
                jsonObject.put("locale", deviceInfo.getDevice().getFullLocale());
                // This is the raw offset in milliseconds with an "ms" suffix. For example, UTC+3
                // gives "10800000ms"; daylight saving is not included.
                jsonObject.put("timeZoneUTCOffset", deviceInfo.getDevice().getTimeZoneUTCOffset() + "ms");
                jsonObject.put("appVersion", deviceInfo.getApp().getAppVersionName());
                jsonObject.put("appPackage", deviceInfo.getApp().getPackageName());
                // The caller's serial number goes under providerUid, while the deviceSerialNumber
                // key above is always sent empty.
                jsonObject.put("providerUid", this.serialNumber);

                AppLogger.logInfo("PushNotificationData", "Json for MFM Security token built");

                // The JSON text is turned into UTF-8 bytes and then Base64 encoded.
                token = ByteUtils.base64Encode(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ex) {
                AppLogger.logError("PushNotificationData", "Failed to build JSON for MFM token");
            }

            return token;
        }
    }
}
