/*
 * Document list entry that can be passed through a Parcel. writeToParcel writes the code, four
 * nullable strings and the itemId in a fixed order, and CREATOR reads them back in that same order
 * to rebuild an equal item.
 */
package app.details

import android.os.Parcel
import android.os.Parcelable
import app.ui2.ListItem
import java.util.UUID

data class DssDocumentDetailsItem(
    val code:Int,
    val contentId: String?,
    val contentName: String?,
    val originalContentId: String?,
    val originalContantName: String?,
    override var itemId : String = UUID.randomUUID().toString()
) : Parcelable, ListItem {

    // Creator object responsible for creating the object from a Parcel
    companion object CREATOR : Parcelable.Creator<DssDocumentDetailsItem> {
        override fun createFromParcel(parcel: Parcel): DssDocumentDetailsItem {
            // Reads must follow writeToParcel's order exactly, because swapping two reads would
            // silently mix up fields. The last read is itemId, which is forced non-null since
            // writeToParcel always writes a non-null itemId.
            return DssDocumentDetailsItem(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DssDocumentDetailsItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeInt(code)
        out.writeString(contentId)
        out.writeString(contentName)
        out.writeString(originalContentId)
        out.writeString(originalContantName)

        out.writeString(itemId)
    }

}
