/*
 * Holds one backup read from a file: the profile and keys as re-serialized JSON text, its
 * timestamp, version, optional name, device uid and an optional matched BellaTor. BackupItemParser
 * builds an item from the file's JSON and returns null when the JSON is malformed. writeToParcel
 * and CREATOR.createFromParcel must keep the same field order so the item survives a Parcel round
 * trip. equals and hashCode both cover all seven fields.
 */
package app.backup

import android.os.Parcel
import android.os.Parcelable
import app.certificates.Logger
import app.coroutines2.DssListLoader
import app.deeplink.BellaTor
import com.google.gson.JsonSyntaxException
import org.json.JSONException
import org.json.JSONObject

/**
 * profileBackup is the text of the whole "profile" object, deviceInfo included, and keys is the
 * text of the "keys" array. Neither is the raw file text.
 */
class BackupItem constructor(
    val profileBackup: String,
    val keys: String,
    val timestamp: Long,
    private val version: Int,
    val name: String?,
    val uid: String,
    val bellaTor: BellaTor?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order is profileBackup, keys, timestamp, version, name, uid, presence flag, then
     * bellaTor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(profileBackup)
        dest.writeString(keys)
        dest.writeLong(timestamp)
        dest.writeInt(version)
        dest.writeString(name)
        dest.writeString(uid)
        // A presence flag (0 absent, 1 present) precedes bellaTor so the reader knows whether to
        // unparcel it. The order must match createFromParcel.
        if (null == bellaTor) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            bellaTor.writeToParcel(dest, flags)
        }
    }

    /**
     * The private version field also takes part, so two backups that differ only in version are
     * not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is BackupItem) {
            return false
        }

        if (profileBackup != other.profileBackup) {
            return false
        }
        if (keys != other.keys) {
            return false
        }
        if (timestamp != other.timestamp) {
            return false
        }
        if (version != other.version) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (uid != other.uid) {
            return false
        }
        if (bellaTor != other.bellaTor) {
            return false
        }

        return true
    }

    /**
     * Uses the same fields as equals so that equal items hash alike. A null name or bellaTor adds
     * 0.
     */
    override fun hashCode(): Int {
        var result = profileBackup.hashCode()
        result = 31 * result + keys.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + uid.hashCode()
        result = 31 * result + (bellaTor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BackupItem(profileBackup=$profileBackup, keys=$keys, timestamp=$timestamp, version=$version, name=$name, uid=$uid, bellaTor=$bellaTor)"
    }

    object BackupItemParser {
        /**
         * Required paths are profile, profile.deviceInfo, deviceInfo.uid, the keys array,
         * timestamp and version. If any of them is missing, JSONException is thrown and null is
         * returned. For example,
         * {"profile":{"deviceInfo":{"uid":"u1"}},"keys":[],"timestamp":5,"version":1} yields name
         * null, keys "[]" and bellaTor null.
         */
        fun parse(fileId: String, fileContent: String, dssList: ArrayList<BellaTor>, mainRepository: DssListLoader): BackupItem? {
            try {
                val jsonBackup = JSONObject(fileContent)

                val profile = jsonBackup.getJSONObject("profile")

                val deviceInfo = profile.getJSONObject("deviceInfo")

                // name becomes null both when the key is absent and when it holds JSON null.
                val name = if (profile.has("name") && !profile.isNull("name")) profile.getString("name") else null
                val uid = deviceInfo.getString("uid")
                val serviceUrl = if (deviceInfo.has("serviceUrl") && !deviceInfo.isNull("serviceUrl")) deviceInfo.getString("serviceUrl") else null
                val profileString = profile.toString()
                val keysString = jsonBackup.getJSONArray("keys").toString()

                val timestamp = jsonBackup.getLong("timestamp")
                val version = jsonBackup.getInt("version")

                // The service list is searched only when deviceInfo carries a non-null serviceUrl;
                // otherwise bellaTor stays null.
                val bellaTor = if (null == serviceUrl) null else mainRepository.findByServiceUrl(dssList, serviceUrl)

                return BackupItem(profileString, keysString, timestamp, version, name, uid, bellaTor)
            } catch (jse: JsonSyntaxException) {
                Logger.logException(this, "BackupItem", "Backup $fileId have wrong format", jse)
                return null
            } catch (je: JSONException) {
                Logger.logException(this, "BackupItem", "Backup $fileId have wrong format", je)
                return null
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BackupItem> {

        /**
         * Reads in writeToParcel's order. The !! reads throw if a null string sits in those slots.
         * Only name may be null.
         */
        override fun createFromParcel(source: Parcel): BackupItem {
            return BackupItem(
                source.readString()!!,
                source.readString()!!,
                source.readLong(),
                source.readInt(),
                source.readString(),
                source.readString()!!,
                if (0 == source.readInt()) null else BellaTor.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<BackupItem?> {
            return arrayOfNulls(size)
        }
    }

}
