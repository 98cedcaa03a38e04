/*
 * Describes one row that can be either active or passive: a string-resource description, a title
 * and a clickable flag. It parcels itself by hand, so it can be passed between components.
 */
package adapter

import android.os.Parcel
import android.os.Parcelable

data class RenewItem(
    val description: Int,
    val title: String,
    val clickable: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(description)
        parcel.writeString(title)
        // clickable is stored as the int 1 or 0, and createFromParcel treats any non-zero int as
        // true. The order int, string, int must match the reads.
        parcel.writeInt(if (clickable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RenewItem> {
        override fun createFromParcel(parcel: Parcel): RenewItem {
            return RenewItem(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RenewItem?> {
            return arrayOfNulls(size)
        }
    }
}
