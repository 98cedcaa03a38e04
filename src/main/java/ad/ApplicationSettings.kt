/*
 * Keeps app-wide settings in a private SharedPreferences file named "settings", one key per
 * setting from the companion. Simple flags are stored as booleans. Per-certificate warning flags
 * and per-user cloud names are stored as Gson-serialized lists. Last-used certificate and template
 * ids and backup records are stored as org.json objects keyed by user id. Each setter reads the
 * current value, changes it in memory and writes the whole value back with commit, so a write
 * replaces everything stored under that key. Readers turn missing or unparsable data into false,
 * null or an empty list.
 */
package ad

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import app.certificates.Logger
import org.json.JSONObject

class ApplicationSettings(
    private val context: Context,
    private val gson: Gson
) {
    /**
     * Keys under which each setting is stored; changing a key string leaves data already stored
     * under the old key unreachable.
     */
    companion object {
        private const val IS_RATE_ALREADY_SUGGESTED = "IS_RATE_ALREADY_SUGGESTED"
        private const val IS_PERMISSION_POST_NOTIFICATIONS = "IS_PERMISSION_POST_NOTIFICATIONS"
        private const val WARNING_CERTIFICATES = "WARNING_CERTIFICATES"
        private const val LAST_UPLOAD_DOC_CERTIFICATE_ID = "LAST_UPLOAD_DOC_CERTIFICATE_ID"
        private const val LAST_UPLOAD_DOC_TEMPLATE_ID = "LAST_UPLOAD_DOC_TEMPLATE_ID"
        private const val CLOUDS = "CLOUDS"
        private const val BACKUP = "BACKUP"
        private const val IS_SAVE_BACKUP_TO_LOCAL_FILE = "IS_SAVE_BACKUP_TO_LOCAL_FILE"
        private const val IS_TEST_CLOUDS = "IS_TEST_CLOUDS"
    }

    /**
     * Opened once per instance; every getter and setter below reads and writes this same file.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun getContext(): Context = this.context

    // ==============================================================================
    // IS RATE SUGGESTED
    // ==============================================================================

    fun isRateAlreadySuggested(): Boolean = sharedPreferences.getBoolean(IS_RATE_ALREADY_SUGGESTED, false)

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored here
     * and in every other setter of this class.
     */
    fun setRateAlreadySuggested(value: Boolean) {
        val editor = this.sharedPreferences.edit()
        editor.putBoolean(IS_RATE_ALREADY_SUGGESTED, value)
        editor.commit()
    }

    // ==============================================================================
    // IS POST NOTIFICATIONS PERMISSION
    // ==============================================================================

    fun isPermissionPostNotificationsUnset(): Boolean = !sharedPreferences.contains(IS_PERMISSION_POST_NOTIFICATIONS)

    /**
     * Returns false both when false was stored and when nothing was ever stored;
     * isPermissionPostNotificationsUnset tells the two cases apart.
     */
    fun isPermissionPostNotifications(): Boolean = sharedPreferences.getBoolean(IS_PERMISSION_POST_NOTIFICATIONS, false)

    fun setPermissionPostNotifications(value: Boolean) {
        val editor = this.sharedPreferences.edit()
        editor.putBoolean(IS_PERMISSION_POST_NOTIFICATIONS, value)
        editor.commit()
    }

    // ==============================================================================
    // WARNING CERTIFICATES (WILL EXPIRE, EXPIRE, HOLD, REJECTED, NOT SIGNED, NOT INSTALLED)
    // ==============================================================================

    private fun getWarningCertificates(): WarningCertificates {
        // "[]" is the default when nothing is stored; any parse failure falls back to an empty
        // list, so a corrupt value behaves like having no warnings.
        val warningCertificates = this.sharedPreferences.getString(WARNING_CERTIFICATES, "[]")
        return try {
            this.gson.fromJson(warningCertificates, WarningCertificates::class.java)
        } catch (e: Exception) {
            WarningCertificates(listOf())
        }
    }

    fun addWarningCertificate(certificateId: String, type: WarningType) {
        // Works on a mutable copy; an entry found here is the same object held in that list, so
        // setting its flag changes the list in place.
        val warningCertificates = getWarningCertificates().warningCertificates.toMutableList()
        val warningCertificate = warningCertificates.find { it.getId() == certificateId }

        val cur = if (warningCertificate != null) {
            warningCertificate
        } else {
            WarningCertificate(certificateId)
        }

        // Only ever sets a flag to true, and flags set earlier on the same id stay as stored.
        // Example: a stored entry A with Hold set, called with A and Expire, ends with both Hold
        // and Expire true while the list still has one entry.
        when (type) {
            WarningType.WillExpire -> cur.setWillExpire(true)
            WarningType.Expire -> cur.setExpire(true)
            WarningType.Hold -> cur.setHold(true)
            WarningType.Rejected -> cur.setRejected(true)
            WarningType.NotSigned -> cur.setNotSigned(true)
            WarningType.NotInstalled -> cur.setNotInstalled(true)
        }

        // Appends only ids not found above, so repeated calls for one id keep a single entry.
        if (warningCertificate == null) {
            warningCertificates.add(cur)
        }

        val editor = this.sharedPreferences.edit()
        // The whole list is serialized again and replaces the stored value.
        editor.putString(WARNING_CERTIFICATES, this.gson.toJson(WarningCertificates(warningCertificates)))
        editor.commit()
    }

    /**
     * Reads and parses the stored list on every call; an id with no stored entry yields null.
     */
    private fun findWarningCertificate(id: String?): WarningCertificate? {
        return getWarningCertificates().warningCertificates.find { warningCertificate ->
            warningCertificate.getId() == id
        }
    }

    /**
     * Each is...WarningSet check returns false when no entry exists for the id, not only when that
     * flag is false.
     */
    fun isWillExpireWarningSet(certificateId: String?): Boolean {
        return findWarningCertificate(certificateId)?.isWillExpire() ?: false
    }

    fun isExpireWarningSet(certificateId: String?): Boolean {
        return findWarningCertificate(certificateId)?.isExpire() ?: false
    }

    fun isHoldWarningSet(certificateId: String?): Boolean {
        return findWarningCertificate(certificateId)?.isHold() ?: false
    }

    /**
     * Rejected and NotSigned checks look in the same list and match on the same getId as the
     * certificate checks.
     */
    fun isRejectedWarningSet(certificateRequestId: String?): Boolean {
        return findWarningCertificate(certificateRequestId)?.isRejected() ?: false
    }

    fun isNotSignedWarningSet(certificateRequestId: String?): Boolean {
        return findWarningCertificate(certificateRequestId)?.isNotSigned() ?: false
    }

    fun isNotInstalledWarningSet(certificateId: String?): Boolean {
        return findWarningCertificate(certificateId)?.isNotInstalled() ?: false
    }

    // ==============================================================================
    // LAST PREFILLED DATA
    // ==============================================================================

    fun setLastUploadDocCertificateId(userId: String, certificateId: String?) {

        // The stored value is one JSON object that maps each user id to that user's last
        // certificate id, such as {"u1":"c1"}.
        var json = this.sharedPreferences.getString(LAST_UPLOAD_DOC_CERTIFICATE_ID, null)

        // A missing, empty or unparsable value starts a fresh object; when the value is
        // unparsable, the next write drops the entries of every other user.
        val jsonObject = if (json == null || json.isEmpty()) {
            JSONObject()
        } else {
            try {
                JSONObject(json)
            } catch (e: Exception) {
                Logger.i(this, "ApplicationSettings", "Failed to parse json of remembered certificates from $json", e)
                JSONObject()
            }
        }

        try {
            // JSONObject.put with a null value removes the key, so a null certificateId clears
            // this user's entry. Example: {"u1":"c1"} with u2 and c2 becomes
            // {"u1":"c1","u2":"c2"}.
            jsonObject.put(userId, certificateId)

            val editor = this.sharedPreferences.edit()
            editor.putString(LAST_UPLOAD_DOC_CERTIFICATE_ID, jsonObject.toString())
            editor.commit()
        } catch (e: Exception) {
            Logger.i(this, "ApplicationSettings", "Failed to write $jsonObject to shared prefs", e)
        }
    }

    fun getLastUploadDocCertificateId(userId: String): String? {
        val json = this.sharedPreferences.getString(LAST_UPLOAD_DOC_CERTIFICATE_ID, null)
        Logger.log(this, "ApplicationSettings", "List of last remembered certificates for signing docs: $json")

        json ?: return null

        return try {
            // getString throws when the user has no entry, so a missing user, like unparsable or
            // empty json, returns null through the catch.
            JSONObject(json).getString(userId)
        } catch (e: Exception) {
            Logger.i(this, "ApplicationSettings", "Cannot parse data about last remembered certificate for signing doc", e)
            null
        }
    }

    fun setLastUploadDocTemplateId(userId: String, templateId: String?) {

        // Same per-user JSON object scheme as the certificate id above, kept under its own key so
        // the two maps never mix.
        var json = this.sharedPreferences.getString(LAST_UPLOAD_DOC_TEMPLATE_ID, null)

        val jsonObject = if (json == null || json.isEmpty()) {
            JSONObject()
        } else {
            try {
                JSONObject(json)
            } catch (e: Exception) {
                Logger.i(this, "ApplicationSettings", "Failed to parse json of remembered templates from $json", e)
                JSONObject()
            }
        }

        try {
            jsonObject.put(userId, templateId)

            val editor = this.sharedPreferences.edit()
            editor.putString(LAST_UPLOAD_DOC_TEMPLATE_ID, jsonObject.toString())
            editor.commit()
        } catch (e: Exception) {
            Logger.i(this, "ApplicationSettings", "Failed to write $jsonObject to shared prefs", e)
        }
    }

    fun getLastUploadDocTemplateId(userId: String): String? {
        val json = this.sharedPreferences.getString(LAST_UPLOAD_DOC_TEMPLATE_ID, null)
        Logger.log(this, "ApplicationSettings", "List of last remembered templates for signing docs: $json")

        json ?: return null

        return try {
            JSONObject(json).getString(userId)
        } catch (e: Exception) {
            Logger.i(this, "ApplicationSettings", "Cannot parse data about last remembered template for signing doc", e)
            null
        }
    }

    // ==============================================================================
    // CLOUDS
    // ==============================================================================

    private fun getCloudsInfo(): CloudsInfo {
        // Same fallback as getWarningCertificates: missing or unparsable data gives an empty list,
        // logged without the exception.
        val cloudsStr = this.sharedPreferences.getString(CLOUDS, "[]")
        return try {
            this.gson.fromJson(cloudsStr, CloudsInfo::class.java)
        } catch (e: Exception) {
            Logger.d(this, "ApplicationSettings", "Got exception getting clouds")
            CloudsInfo(listOf())
        }
    }

    fun setCloudInfo(dssUserId: String, dssCloudName: String) {
        // Blank ids or names are ignored, and nothing is written.
        if (dssUserId.isBlank() || dssCloudName.isBlank()) {
            return
        }

        val cloudsInfo = mutableListOf<CloudInfo>()
        cloudsInfo.addAll(getCloudsInfo().clouds)

        // At most one entry per DSS user id is kept. Example: with stored [(d1, A)], a call with
        // d1 and B gives [(d1, B)], and a later call with d2 and C appends (d2, C).
        var cloudInfo = cloudsInfo.find { it.getDssUserId() == dssUserId }
        if (cloudInfo == null) {
            cloudInfo = CloudInfo(dssUserId, dssCloudName)
            cloudsInfo.add(cloudInfo)
        }
        // Needed for an existing entry, which is changed in place inside cloudsInfo; for a new
        // entry it sets the name it already has.
        cloudInfo.setDssCloudName(dssCloudName)

        val editor = this.sharedPreferences.edit()
        editor.putString(CLOUDS, this.gson.toJson(CloudsInfo(cloudsInfo)))
        editor.commit()
    }

    // ==============================================================================
    // BACKUP SETTINGS
    // ==============================================================================

    fun getBackup(userId: String): Backup? {
        // Each user's Backup is a Gson JSON string stored as a string value inside the outer JSON
        // object, so it is unwrapped with getString before Gson parses it.
        val strJson = this.sharedPreferences.getString(BACKUP, null) ?: return null

        // A user without an entry, or a value that fails to parse at either level, returns null.
        return try {
            val jsonObject = JSONObject(strJson)
            val json = jsonObject.getString(userId)

            this.gson.fromJson(json, Backup::class.java)
        } catch (e: Exception) {
            Logger.i(this, "ApplicationSettings", "Cannot parse data about flag exist backup", e)
            null
        }
    }

    fun setBackup(userId: String, backup: Backup?) {
        val strJson = this.sharedPreferences.getString(BACKUP, null)

        val json: JSONObject = if (strJson == null || strJson.isEmpty()) {
            JSONObject()
        } else {
            try {
                JSONObject(strJson)
            } catch (e: Exception) {
                Logger.i(this, "ApplicationSettings", "Failed to parse json of flag exist backup from $strJson", e)
                JSONObject()
            }
        }

        try {
            // A null backup removes the user's entry; otherwise the Backup is serialized to a
            // string first, giving for example {"u1":"{\"accountEmail\":...}"}.
            if (backup != null) {
                json.put(userId, this.gson.toJson(backup))
            } else {
                json.remove(userId)
            }

            val editor = this.sharedPreferences.edit()
            editor.putString(BACKUP, json.toString())
            editor.commit()
        } catch (e: Exception) {
            Logger.i(this, "ApplicationSettings", "Failed to write $json to shared prefs", e)
        } 
    }

    /**
     * False until setSaveBackupToLocalFile has stored a value.
     */
    fun isSaveBackupToLocalFile(): Boolean = sharedPreferences.getBoolean(IS_SAVE_BACKUP_TO_LOCAL_FILE, false)

    fun setSaveBackupToLocalFile(value: Boolean) {
        val editor = this.sharedPreferences.edit()
        editor.putBoolean(IS_SAVE_BACKUP_TO_LOCAL_FILE, value)
        editor.commit()
    }

    // ==============================================================================
    // TEST CLOUDS
    // ==============================================================================

    fun isTestClouds(): Boolean = sharedPreferences.getBoolean(IS_TEST_CLOUDS, false)

    fun setTestClouds(value: Boolean) {
        val editor = this.sharedPreferences.edit()
        editor.putBoolean(IS_TEST_CLOUDS, value)
        editor.commit()
    }
}
