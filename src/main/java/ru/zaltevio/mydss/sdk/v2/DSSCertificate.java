/*
 * Holds one certificate or certificate request as the DSS API reports it. importFromAPI fills it
 * from a JSON string, and the getters then read it. The inherited ready flag records whether that
 * import ran to completion. The type decides which id is required: Crt needs "cid", and Req needs
 * "rid". The import never sets containerName or keysSourceIdentifier, and
 * DSSCertificatesManager.setCertificate rejects a certificate whose container name is null.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class DSSCertificate extends KeyImportBase implements Serializable {

    public enum Type {
        Req,
        Crt
    }
    public enum State {
        registration,
        pending,
        accepted,
        rejected,
        active,
        out_of_order,
        hold,
        revoked,
        not_valid,
        sign_wait
    }
    String containerName;
    String content;
    String dssCertificateId;
    String dssCertificateRequestId;
    String friendlyName;
    int caId;
    long notAfter;
    long notBefore;
    /**
     * The getters return these maps themselves, so callers share them with this object.
     * importFromAPI fills only subjectDN.
     */
    final HashMap<String, String> issuerDN = new HashMap<>();
    final HashMap<String, String> subjectDN = new HashMap<>();
    KeysSourceIdentifier keysSourceIdentifier;
    State state;
    Type type;
    boolean isArchived;
    boolean isClient;
    boolean isDefault;

    DSSCertificate() {}

    public int getCaID() {
        return caId;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getContent() {
        return content;
    }

    public String getDssCertificateId() {
        return dssCertificateId;
    }

    public String getDssCertificateRequestId() {
        return dssCertificateRequestId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public HashMap<String, String> getIssuerDN() {
        return issuerDN;
    }

    public KeysSourceIdentifier getKeysSourceIdentifier() {
        return keysSourceIdentifier;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public State getState() {
        return state;
    }

    public HashMap<String, String> getSubjectDN() {
        return subjectDN;
    }

    public Type getType() {
        return type;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public boolean isClient() {
        return isClient;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "DSSCertificate{" +
                "certificateId='" + dssCertificateId + '\'' +
                ", requestId='" + dssCertificateRequestId + '\'' +
                ", caID=" + caId +
                ", notBefore=" + notBefore +
                ", notAfter=" + notAfter +
                ", state=" + state +
                ", type=" + type +
                ", friendlyName='" + friendlyName + '\'' +
                ", isDefault=" + isDefault +
                ", isClient=" + isClient +
                ", isArchived=" + isArchived +
                '}';
    }

    /**
     * Returns this on every path, and ready is true only if the last step is reached. "type",
     * "content", "notAfter" and "notBefore" are required. If one is missing or invalid, the outer
     * catch sets ready false, and any fields already assigned keep their new values.
     */
    @Override
    protected DSSCertificate importFromAPI(String x) {
        try {
            final JSONObject jo = new JSONObject(x);

            // valueOf needs the exact constant name. For example, "Crt" matches but "crt" throws,
            // which ends the import through the outer catch.
            type = Type.valueOf(jo.getString("type"));
            content = jo.getString("content");
            dssCertificateId = JsonFieldReader.getStringParam(jo, "cid");
            dssCertificateRequestId = JsonFieldReader.getStringParam(jo, "rid");
            // For example, {"type":"Crt","content":"..."} with no "cid" gives a null id, so ready
            // becomes false and the dates and later fields are left unset.
            if (type == Type.Crt && dssCertificateId == null) {
                AppLogger.logError("DSSCertificate", "No certificate id for a certificate");
                ready = false;
                return this;
            }
            if (type == Type.Req && dssCertificateRequestId == null) {
                AppLogger.logError("DSSCertificate", "No request id for a request");
                ready = false;
                return this;
            }
            notAfter = jo.getLong("notAfter");
            notBefore = jo.getLong("notBefore");
            {
                try {
                    // The DN is optional, and an absent or null "dn" leaves subjectDN as it was.
                    // The map is not cleared first, so importing twice into the same object merges
                    // keys. A failure here only logs a warning, and the import goes on.
                    if (jo.has("dn") && !jo.isNull("dn")) {
                        final JSONObject dn = jo.getJSONObject("dn");
                        final Iterator<String> it = dn.keys();

                        while (it.hasNext()) {
                            final String k = it.next();

                            subjectDN.put(k, dn.getString(k));
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logWarnException("DSSCertificate", "Failed to import distinguished name", e);
                }
            }
            // An unknown or missing state is logged but does not fail the import. state then keeps
            // its previous value, which is null on a fresh object.
            try {
                state = State.valueOf(jo.getString("state"));
            } catch (Exception e) {
                AppLogger.logErrorException("DSSCertificate", "Failed to import certificate state", e);
            }
            caId = JsonFieldReader.getIntParam(jo, "caId");
            friendlyName = JsonFieldReader.getStringParam(jo, "friendlyName");
            isDefault = JsonFieldReader.getBooleanParam(jo, "isDefault");
            isClient = JsonFieldReader.getBooleanParam(jo, "isClient");
            isArchived = JsonFieldReader.getBooleanParam(jo, "isArchived");
            // This is the only place ready becomes true, after every field has been read.
            ready = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSCertificate", "Failed to import certificate", e);
            ready = false;
        }
        return this;
    }
}
