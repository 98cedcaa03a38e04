package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A device of a DSS user as the server describes it (its key id, user, name, state and what it still needs); a
 * screen gets it as an argument.
 */
public final class DSSDevice extends KeyImportBase implements Serializable {
    /**
     * A device's state on the server.
     */
    public enum DSSDeviceStatus {
        Created,
        Installed,
        NotVerified,
        ApproveRequired,
        Rejected,
        Active,
        Expired,
        Inactive
    }

    public String myDssKeyId;

    public String getMyDSSKeyID() {
        return myDssKeyId;
    }
    public String dssUserId;
    public String deviceName;
    public String userName;
    public String alias;
    public String profile;
    public String qrCode;
    public boolean nonceRequired;
    public DSSDeviceStatus status;

    public DSSDeviceStatus getStatus() {
        return status;
    }

    /**
     * Reads the server's JSON: kid and uid are required, an unknown state leaves status null.
     */
    @Override
    protected DSSDevice importFromAPI(String response) {
        try {
            JSONObject json = new JSONObject(response);
            myDssKeyId = json.getString("kid");
            dssUserId = json.getString("uid");
            deviceName = JsonFieldReader.getStringParam(json, "deviceName");
            userName = JsonFieldReader.getStringParam(json, "userName");
            alias = JsonFieldReader.getStringParam(json, "alias");
            profile = JsonFieldReader.getStringParam(json, "profile");
            qrCode = JsonFieldReader.getStringParam(json, "qrCode");
            nonceRequired = JsonFieldReader.getBooleanParam(json, "nonceRequired");
            String state = JsonFieldReader.getStringParam(json, "state");
            if (state != null) {
                try {
                    status = DSSDeviceStatus.valueOf(state);
                } catch (IllegalArgumentException e) {
                    AppLogger.logWarnException("DSSDevice", "Unknown device state " + state, e);
                }
            }
            ready = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSDevice", "Failed to import device from API", e);
            ready = false;
        }
        return this;
    }

    @Override
    public String toString() {
        return "DSSDevice{kid=" + myDssKeyId + ", uid=" + dssUserId + ", status=" + status + '}';
    }
}
