/*
 * Pairs a description with a link and an item id that defaults to a random UUID, and writes all
 * three to a Parcel.
 */
package app.links.ui

import android.os.Parcel
import android.os.Parcelable
import app.ui2.ListItem
import java.util.UUID

data class LinkItem(
    val description: String,
    val link: String,
    override val itemId: String = UUID.randomUUID().toString()
) : ListItem, Parcelable {
    companion object CREATOR : Parcelable.Creator<LinkItem> {
        /**
         * Reads fields in the order writeToParcel writes them (description, link, itemId); a null
         * string fails at the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel) = LinkItem(
            description = parcel.readString()!!,
            link = parcel.readString()!!,
            itemId = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<LinkItem?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(link)
        parcel.writeString(itemId)
    }

    override fun describeContents() = 0
}
