package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * QR code of type "newDev", shown by a new device of the user: its key id and what it says about itself, to be
 * approved or rejected on this device.
 */
public final class DSSQRCodeNewDevice implements DSSQRCode, Serializable {
    private String kid;
    private final HashMap<String, String> printableData = new HashMap<>();
    private boolean correct;

    public DSSQRCodeNewDevice(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            kid = data.getString("kid");
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("kid") && !(data.get(key) instanceof JSONObject)) {
                    printableData.put(key, data.getString(key));
                }
            }
            correct = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSQRCodeNewDevice", "Cannot parse DSSQRCodeNewDevice from JSON", e);
            correct = false;
        }
    }

    public String getKid() {
        return kid;
    }

    /**
     * @return the device's description from the code, name to value
     */
    public HashMap<String, String> getPrintableData() {
        return printableData;
    }

    @Override
    public boolean isCorrect() {
        return correct;
    }
}
