/*
 * Carries the string fields of a DSS push notification and builds them from an Android Bundle, a
 * Firebase message or a Huawei message, all three reading the same eight data keys. The class is
 * Parcelable so it can travel in Intents, and writeToParcel and CREATOR must keep the same field
 * order. Absent keys become null fields.
 */
package app.deeplink

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.messaging.RemoteMessage as FirebaseRemoteMessage
import com.huawei.hms.push.RemoteMessage

data class DssPush(
    val titleLocKey: String?, //title_loc_key
    val bodyLocKey: String?, //body_loc_key
    val type: String?, //app-event-type
    val userId: String?, //userID
    val keyId: String?, //keyID
    val transactionID: String?, //transactionID
    val certificateRequestId: String?, //certificateRequestID
    val certificateId: String?): Parcelable { //certificateID

    /**
     * Writes the eight strings in constructor order, and createFromParcel reads them back by
     * position, so adding or reordering a field means changing both together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(titleLocKey)
        parcel.writeString(bodyLocKey)
        parcel.writeString(type)
        parcel.writeString(userId)
        parcel.writeString(keyId)
        parcel.writeString(transactionID)
        parcel.writeString(certificateRequestId)
        parcel.writeString(certificateId)
    }

    /**
     * Zero means no file descriptors are carried.
     */
    override fun describeContents(): Int {
        return 0
    }
    companion object Factory {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where the Parcelable framework
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DssPush> = object : Parcelable.Creator<DssPush> {
            // Kotlin evaluates the arguments left to right, so each read lines up with the
            // matching write.
            override fun createFromParcel(parcel: Parcel): DssPush {
                return DssPush(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
            }

            override fun newArray(size: Int): Array<DssPush?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Because this extension is declared inside the companion, callers need the companion in
         * scope, for example through an import of DssPush.Factory.fromBundle. A missing key yields
         * null.
         */
        fun Bundle.fromBundle(): DssPush {
            return DssPush(
                this.getString("title_loc_key"),
                this.getString("body_loc_key"),
                this.getString("app-event-type"),
                this.getString("userID"),
                this.getString("keyID"),
                this.getString("transactionID"),
                this.getString("certificateRequestID"),
                this.getString("certificateID"))
        }

        /**
         * A key absent from the data map casts to null, and a value of another type would throw
         * ClassCastException.
         */
        fun FirebaseRemoteMessage.fromFirebaseMessage(): DssPush { return DssPush(
            this.data["title_loc_key"] as String?,
            this.data["body_loc_key"] as String?,
            this.data["app-event-type"] as String?,
            this.data["userID"] as String?,
            this.data["keyID"] as String?,
            this.data["transactionID"] as String?,
            this.data["certificateRequestID"] as String?,
            this.data["certificateID"] as String?)
        }

        /**
         * Uses the same key mapping as the Firebase variant, read from dataOfMap.
         */
        fun RemoteMessage.fromHuaweiMessage(): DssPush { return DssPush(
            this.dataOfMap["title_loc_key"] as String?,
            this.dataOfMap["body_loc_key"] as String?,
            this.dataOfMap["app-event-type"] as String?,
            this.dataOfMap["userID"] as String?,
            this.dataOfMap["keyID"] as String?,
            this.dataOfMap["transactionID"] as String?,
            this.dataOfMap["certificateRequestID"] as String?,
            this.dataOfMap["certificateID"] as String?)
        }
    }
}
