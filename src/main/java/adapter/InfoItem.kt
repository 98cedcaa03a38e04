/*
 * Holds one label row: a string-resource id, a ready-made title and a colour attribute for the
 * title. It writes and reads itself to and from a Parcel by hand, so it can be put in a Bundle or
 * an Intent.
 */
package adapter

import android.os.Parcel
import android.os.Parcelable
import ru.altatro.mydss.v2.R

data class InfoItem(
    val description: Int,
    val title: String,
    val textColor: Int = R.attr.textColor // цвет для title
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(description)
        parcel.writeString(title)
        parcel.writeInt(textColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InfoItem> {
        /**
         * Reads the fields in the order writeToParcel wrote them: int, string, int. Changing one
         * side alone shifts every field, and a null title makes the !! throw.
         */
        override fun createFromParcel(parcel: Parcel): InfoItem {
            return InfoItem(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<InfoItem?> {
            return arrayOfNulls(size)
        }
    }
}
