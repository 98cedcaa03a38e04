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

    /** A certification center's policy: its id (the caId of requests), name, certificate templates and subject name fields. */
    public static final class CaPolicies {
        public int id;
        public String name;
        public TemplateInfo[] templateInfos = new TemplateInfo[0];
        public SubjectNameComponent[] namePolicy = new SubjectNameComponent[0];
    }

    /** A certificate template of a certification center: its name, description link and extended key usages. */
    public static final class TemplateInfo {
        public String name;
        public String descriptionUri;
        public String[] templates;
    }

    /** A field of the subject name that a request under the policy gives: its OID, name, whether required, order. */
    public static final class SubjectNameComponent {
        public String oid;
        public String name;
        public boolean isRequired;
        public int order;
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
                JSONArray templates = policies.getJSONObject(i).optJSONArray("templateInfos");
                caPolicies[i].templateInfos = new TemplateInfo[templates == null ? 0 : templates.length()];
                for (int t = 0; t < caPolicies[i].templateInfos.length; t++) {
                    JSONObject template = templates.getJSONObject(t);
                    TemplateInfo info = caPolicies[i].templateInfos[t] = new TemplateInfo();
                    info.name = template.optString("name");
                    info.descriptionUri = template.optString("descriptionUri");
                    JSONArray usages = template.optJSONArray("templates");
                    info.templates = new String[usages == null ? 0 : usages.length()];
                    for (int u = 0; u < info.templates.length; u++) {
                        info.templates[u] = usages.getString(u);
                    }
                }
                JSONArray fields = policies.getJSONObject(i).optJSONArray("namePolicy");
                caPolicies[i].namePolicy = new SubjectNameComponent[fields == null ? 0 : fields.length()];
                for (int f = 0; f < caPolicies[i].namePolicy.length; f++) {
                    SubjectNameComponent field = caPolicies[i].namePolicy[f] = new SubjectNameComponent();
                    field.oid = fields.getJSONObject(f).getString("oid");
                    field.name = fields.getJSONObject(f).optString("name");
                    field.isRequired = fields.getJSONObject(f).optBoolean("isRequired");
                    field.order = fields.getJSONObject(f).optInt("order");
                }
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
