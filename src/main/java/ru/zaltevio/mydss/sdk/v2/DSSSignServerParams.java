package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONObject;

/**
 * The signing server's policy for a user (GET policy/signserver[ex]), as the server sends it.
 */
public final class DSSSignServerParams extends KeyImportBase {
    protected JSONObject policy;

    @Override
    protected DSSSignServerParams importFromAPI(String response) {
        try {
            policy = new JSONObject(response);
            ready = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSSignServerParams", "Failed to import sign server policy", e);
            ready = false;
        }
        return this;
    }
}
