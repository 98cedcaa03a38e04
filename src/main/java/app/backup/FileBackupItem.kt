/*
 * Holds a parcelable list entry for one backed-up file. Its companion builds a JSON backup payload
 * that wraps a profile object and a key array together with a creation timestamp and a format
 * version.
 */
package app.backup

import android.os.Parcelable
import app.ui2.ListItem
import java.util.Date
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class FileBackupItem(
    override val itemId: String = "DocumentsItem",
    val id: String,
    val fileName: String,
    val backup: BackupItem? = null
) : Parcelable, ListItem {

    companion object {

        @Throws(JSONException::class)
        fun toJson(profile: JSONObject, keys: JSONArray): JSONObject {
            return JSONObject().apply {
                put("profile", profile)
                put("keys", keys)
                // The timestamp is epoch milliseconds taken at call time, so two calls give
                // different payloads.
                put("timestamp", Date().time)
                put("version", 1)
            }
        }
    }

}
