/*
 * Reads typed values from an org.json JSONObject without throwing. Each getter returns a fallback
 * (false, 0 or null) when the object is null, the key is absent, the value is JSON null, or the
 * value cannot be read as the requested type. Every fallback case is logged at debug level under
 * the context JSONUtils, so it shows only when the AppLogger level includes debug. Because the
 * fallback equals a legitimate value, callers cannot tell a stored false or 0 from a missing one.
 */
package ru.zaltevio.mydss.sdk.v2;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonFieldReader {
    /**
     * Checks has before isNull so that the absent and null cases get different log lines. Both
     * return false, and so does a JSONException from getBoolean.
     */
    protected static boolean getBooleanParam(JSONObject json, String name) {
        if (json == null){
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Expected JSON object but got null");
            return false;
        }
        try {
            if (json.has(name)) {
                if (json.isNull(name)){
                    AppLogger.logDebug("JSONUtils","Parameter " + name + " is null");
                    return false;
                }
                return json.getBoolean(name);
            }
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Parameter " + name + " is absent");
            return false;
        } catch (JSONException e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebugException("JSONUtils","Failed to read parameter " + name + " as boolean", e);
            return false;
        }
    }

    /**
     * org.json's getInt coerces numbers and numeric strings, so 12.7 reads as 12 and "5" reads as
     * 5. A non-numeric string throws JSONException and yields 0.
     */
    protected static int getIntParam(JSONObject json, String name)  {
        if (json == null){
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Expected JSON object but got null");
            return 0;
        }
        try {
            if (json.has(name)) {
                if (json.isNull(name)){
                    ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Parameter " + name + " is null");
                    return 0;
                }
                return json.getInt(name);
            }
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Parameter " + name + " is absent");
            return 0;
        } catch (JSONException e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebugException("JSONUtils","Failed to read parameter " + name + " as int", e);
            return 0;
        }
    }

    /**
     * Returns null rather than an empty object on every failure. Passing that null to another
     * getter here only logs and falls back again.
     */
    protected static JSONObject getJsonObjectParam(JSONObject json, String name)  {
        if (json == null){
            AppLogger.logDebug("JSONUtils","Expected JSON object but got null");
            return null;
        }
        try {
            if (json.has(name)) {
                if (json.isNull(name)){
                    ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Parameter " + name + " is null");
                    return null;
                }
                return json.getJSONObject(name);
            }
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Parameter " + name + " is absent");
            return null;
        } catch (JSONException e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebugException("JSONUtils","Failed to read parameter " + name + " as nested JSONObject", e);
            return null;
        }
    }

    /**
     * Works like getIntParam but reads through getLong. It returns 0 for absent, null or
     * unreadable values.
     */
    protected static long getLongParam(JSONObject json, String name) {
        if (json == null){
            AppLogger.logDebug("JSONUtils","Expected JSON object but got null");
            return 0;
        }
        try {
            if (json.has(name)) {
                if (json.isNull(name)){
                    ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Parameter " + name + " is null");
                    return 0;
                }
                return json.getLong(name);
            }
            AppLogger.logDebug("JSONUtils","Parameter " + name + " is absent");
            return 0;
        } catch (JSONException e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebugException("JSONUtils", "Failed to read parameter " + name + " as long", e);
            return 0;
        }
    }

    /**
     * null is the fallback here, which is distinct from an empty string stored under the key.
     */
    protected static String getStringParam(JSONObject json, String name) {
        if (json == null){
            AppLogger.logDebug("JSONUtils","Expected JSON object but got null");
            return null;
        }
        try {
            if (json.has(name)) {
                if (json.isNull(name)){
                    ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Parameter " + name + " is null");
                    return null;
                }
                return json.getString(name);
            }
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebug("JSONUtils","Parameter " + name + " is absent");
            return null;
        } catch (JSONException e) {
            ru.zaltevio.mydss.sdk.v2.AppLogger.logDebugException("JSONUtils","Failed to read parameter " + name + " as string", e);
            return null;
        }
    }
}
