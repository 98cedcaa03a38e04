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
    /** The server's signing templates (processingTemplates): id and description. */
    public ProcessingTemplateInfo[] processingTemplates = new ProcessingTemplateInfo[0];

    /** A certification center's policy: its id (the caId of requests) and name. */
    public static final class CaPolicies {
        public int id;
        public String name;
    }

    /** A signing template: its id (the signTemplateId of SignParams) and description. */
    public static final class ProcessingTemplateInfo {
        public int id;
        public String description;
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
            JSONArray templates = policy.optJSONArray("processingTemplates");
            processingTemplates = new ProcessingTemplateInfo[templates == null ? 0 : templates.length()];
            for (int i = 0; i < processingTemplates.length; i++) {
                processingTemplates[i] = new ProcessingTemplateInfo();
                processingTemplates[i].id = templates.getJSONObject(i).getInt("id");
                processingTemplates[i].description = templates.getJSONObject(i).optString("description", null);
            }
            ready = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSSignServerParams", "Failed to import sign server policy", e);
            ready = false;
        }
        return this;
    }
}
