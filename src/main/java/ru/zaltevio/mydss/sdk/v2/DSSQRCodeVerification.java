package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * QR code of type "verification": confirms account changes of the user it names (key id, user id, service URL) with
 * the server's signature and entropy for the key.
 */
public final class DSSQRCodeVerification implements DSSQRCode, Serializable {
    protected String keyId;
    protected String userId;
    protected String serviceUrl;
    protected String entropy;
    protected String signature;
    private boolean correct;

    public DSSQRCodeVerification(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            keyId = data.getString("kid");
            userId = data.getString("uid");
            serviceUrl = data.getString("service_url");
            entropy = data.getString("entropy");
            signature = data.getString("signature");
            correct = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSQRCodeVerification", "Cannot parse DSSQRCodeVerification from JSON", e);
            correct = false;
        }
    }

    @Override
    public boolean isCorrect() {
        return correct;
    }
}
