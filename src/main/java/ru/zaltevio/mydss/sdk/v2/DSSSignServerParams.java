package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signing server's policy for a user (GET policy/signserver[ex]), as the server sends it, with the certification
 * centers' policies under which the user may request certificates.
 */
public final class DSSSignServerParams extends KeyImportBase {
    protected JSONObject policy;
    public CaPolicies[] caPolicies = new CaPolicies[0];

    /** A certification center's policy: its id (the caId of requests) and name. */
    public static final class CaPolicies {
        public int id;
        public String name;
    }

    @Override
    protected DSSSignServerParams importFromAPI(String response) {
        try {
            policy = new JSONObject(response);
            JSONArray policies = policy.optJSONArray("caPolicies");
            caPolicies = new CaPolicies[policies == null ? 0 : policies.length()];
            for (int i = 0; i < caPolicies.length; i++) {
                caPolicies[i] = new CaPolicies();
                caPolicies[i].id = policies.getJSONObject(i).getInt("id");
                caPolicies[i].name = policies.getJSONObject(i).optString("name");
            }
            ready = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSSignServerParams", "Failed to import sign server policy", e);
            ready = false;
        }
        return this;
    }
}
