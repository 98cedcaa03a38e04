/*
 * Builds the JSON request bodies the SDK sends, one static method per operation, each returning
 * the serialized text of a fresh JSONObject. Every method fills the object inside a try block and
 * catches any exception with an error log. It then still serializes whatever was put before the
 * failure, so the caller gets a partial object, or {} if nothing was put, instead of an exception.
 * In org.json a put with a null value removes the key, so null arguments in the chained puts leave
 * those keys out of the body. Only createMdagUploadRequest returns Base64 of the JSON rather than
 * the JSON text itself.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class JsonRequests {
    /**
     * The dn map becomes a nested object and content is Base64-encoded through ByteUtils before
     * being put.
     */
    static String createSignedCertificateRequest(int caId, String requestId, HashMap<String, String> dn, byte[] content) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("caId", caId)
                    .put("requestId", requestId)
                    .put("dn", new JSONObject(dn))
                    .put("content", ByteUtils.base64Encode(content));
        } catch (Exception e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logErrorException("Request", "Got exception while constructing JSON for signed certificate request", e);
        }
        return jsonInput.toString();
    }

    /**
     * Same shape as the signed variant, but without content and with tid in place of requestId.
     */
    static String createCertificateRequest(int caId, String tid, Map<String, String> dn){
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("caId", caId)
                    .put("tid", tid)
                    .put("dn", new JSONObject(dn));
        } catch (Exception e) {
            AppLogger.logErrorException("Request","Got exception while constructing JSON for certificate request", e);
        }
        return jsonInput.toString();
    }



    /**
     * isDefault is always sent as true, so this body can only set the flag, never clear it.
     */
    static String createSetDefaultCertificateRequest(String cid) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("cid", cid)
                    .put("isDefault", true);
        } catch (Exception e) {
            AppLogger.logErrorException("Request", "Got exception while constructing JSON for setting default certificate request", e);
        }
        return jsonInput.toString();
    }

    /**
     * Both dates are sent as the raw long values given, with no unit conversion here.
     */
    static String createHoldCertificateRequest(String cid, long holdDate, long unholdDate) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("cid", cid)
                    .put("holdDate", holdDate)
                    .put("unholdDate", unholdDate);
        } catch (Exception e) {
            AppLogger.logErrorException("Request","Got exception while constructing JSON for certificate holding request", e);
        }
        return jsonInput.toString();
    }

    static String createDeleteCertificateRequest(String cid, String rid) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("cid", cid)
                    .put("rid", rid);
        } catch (Exception e) {
            AppLogger.logErrorException("Request","Got exception while constructing JSON for certificate deletion request", e);
        }
        return jsonInput.toString();
    }

    static String createMdagUploadRequest(String documentInfo, String snippetTemplate, String previewTemplate) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("DocumentInfo", documentInfo)
                    .put("SnippetTemplate", snippetTemplate)
                    .put("PreviewTemplate", previewTemplate);
        } catch (Exception e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logErrorException("Request", "Got exception while constructing JSON for MDAG-UPLOAD", e);
        }
        // The JSON text is turned into UTF-8 bytes and then Base64, so the caller receives the
        // payload already encoded.
        return ByteUtils.base64Encode(jsonInput.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fields are put one statement at a time in a fixed order. If a device-info lookup throws, the
     * fields after it are missing from the returned body.
     */
    static String createRegistrationRequest(String userName, String devName, String alias, PushNotificationData pushNotificationData, String publicKey, String uid) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("deviceFingerprint", _MyDssCore.getInstance().getDeviceFingerprint());
            jsonInput.put("osVersion", _DeviceInfo.getInstance().getOsVersion2());
            jsonInput.put("deviceModel", _DeviceInfo.getInstance().getDevice().getModel());
            jsonInput.put("locale", _DeviceInfo.getInstance().getLanguage2());
            jsonInput.put("timeZoneUTCOffset", _DeviceInfo.getInstance().getRawTimeZoneOffset());
            // osType is 2 when no push data is given; otherwise it is the provider id carried in
            // the push data.
            jsonInput.put("osType",  pushNotificationData == null ? 2 : pushNotificationData.providerUid);
            jsonInput.put("deviceName", devName);
            jsonInput.put("publicKey", publicKey);
            // These four fields are added only when their values are non-null, so an absent value
            // leaves no key rather than a JSON null.
            if (userName != null) jsonInput.put("userName", userName);
            if (pushNotificationData != null) jsonInput.put("pushAddress", pushNotificationData.getDeviceToken());
            if (alias != null) jsonInput.put("alias", alias);
            if (uid != null) jsonInput.put("uid", uid);

        } catch (Exception e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logErrorException("Request", "Got exception while constructing JSON for registration request", e);
        }
        return jsonInput.toString();
    }

    /**
     * A null reason falls back to CRL_REASON_UNSPECIFIED, and the enum's name() string is sent
     * rather than its ordinal.
     */
    static String createRevokeCertificateRequest(String cid, DSSCertificatesManager.RevokeReason revokeReason, long revokeDate) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("cid", cid)
                    .put("revokeReason", (revokeReason != null ?  revokeReason : DSSCertificatesManager.RevokeReason.CRL_REASON_UNSPECIFIED).name())
                    .put("date", revokeDate);
        } catch (Exception e) {
            AppLogger.logErrorException("Request","Got exception while constructing JSON for certificate revocation request", e);
        }
        return jsonInput.toString();
    }

    static String createInstallCertificateRequest(String crt, boolean isClient) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("crt", crt)
                    .put("isClient", isClient);
        } catch (Exception e) {
            AppLogger.logErrorException("Request","Got exception while constructing JSON for certificate installation request", e);
        }
        return jsonInput.toString();
    }

    /**
     * The PFX bytes are Base64-encoded, and pin is added only when it is given.
     */
    static String createArchiveCertificateRequest(String certificateId, byte[] pfx, String pin) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("certificateId", certificateId)
                    .put("pfx", ByteUtils.base64Encode(pfx));
            if (pin != null){
                jsonInput.put("pin", pin);
            }
        } catch (Exception e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logErrorException("Request", "Got exception while constructing JSON for archived certificate", e);
        }
        return jsonInput.toString();
    }

    /**
     * Repeats the device part of the registration body without the fingerprint, public key, user
     * name, alias or uid. deviceName is optional here.
     */
    static String createDeviceUpdateRequest(PushNotificationData pushNotificationData, String deviceName) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("osVersion", _DeviceInfo.getInstance().getOsVersion2());
            jsonInput.put("deviceModel", _DeviceInfo.getInstance().getDevice().getModel());
            jsonInput.put("locale", _DeviceInfo.getInstance().getLanguage2());
            jsonInput.put("timeZoneUTCOffset", _DeviceInfo.getInstance().getRawTimeZoneOffset());
            jsonInput.put("osType",  pushNotificationData == null ? 2 : pushNotificationData.providerUid);
            if (pushNotificationData != null) jsonInput.put("pushAddress", pushNotificationData.getDeviceToken());
            if (deviceName != null) jsonInput.put("deviceName", deviceName);
        } catch (Exception e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logErrorException("Request", "Got exception while constructing JSON for registration request", e);
        }
        return jsonInput.toString();
    }

    static String createUnholdCertificateRequest(String cid) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("cid", cid);
        } catch (Exception e) {
            AppLogger.logErrorException("Request","Got exception while constructing JSON for certificate unholding request", e);
        }
        return jsonInput.toString();
    }

    static String createSetFriendlyNameRequest(String cid, String friendlyName) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("cid", cid)
                    .put("friendlyName", friendlyName);
        } catch (Exception e) {
            AppLogger.logErrorException("Request","Got exception while constructing JSON for setting certificate friendly name request", e);
        }
        return jsonInput.toString();
    }

    static String createDeletePfxRequest(String cid) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("cid", cid);
        } catch (Exception e) {
            AppLogger.logErrorException("Request", "Got exception while constructing JSON for deleting PFX", e);
        }
        return jsonInput.toString();
    }

    /**
     * The device fingerprint is sent under the key kid, next to uid.
     */
    static String createDeviceCheckupRequest(String deviceFingerprint, String uid) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("kid", deviceFingerprint).put("uid", uid);
        } catch (Exception e) {
            AppLogger.logErrorException("Request", "Got exception while constructing JSON for device checkup request", e);
        }
        return jsonInput.toString();
    }

    static String createDeviceDeletionRequest(String deviceFingerprint) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("kid", deviceFingerprint);
        } catch (Exception e) {
            AppLogger.logErrorException("Request", "Got exception while constructing JSON for device deletion request", e);
        }
        return jsonInput.toString();
    }

    static String createVerificationRequest(String nonce, String profileHmac) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("nonce", nonce).put("profileHmac", profileHmac);
        } catch (Exception e) {
            AppLogger.logErrorException("Request", "Got exception while constructing JSON for verification request", e);
        }
        return jsonInput.toString();
    }

    /**
     * Unlike createArchiveCertificateRequest, this body carries no PFX bytes, only the certificate
     * id and an optional pin.
     */
    static String createImportPfxRequest(String certificateId, String pin) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("certificateId", certificateId);
            if (pin != null) jsonInput.put("pin", pin);
        } catch (Exception e) {
            AppLogger.logErrorException("Request", "Got exception while constructing JSON for importing PFX", e);
        }
        return jsonInput.toString();
    }
}
