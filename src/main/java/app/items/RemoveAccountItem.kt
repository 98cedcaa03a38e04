/*
 * A parcelable list entry for the remove-account row; its itemId is a random UUID unless one is
 * given.
 */
package app.items

import android.os.Parcelable
import app.ui2.ListItem
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class RemoveAccountItem(override val itemId: String = UUID.randomUUID().toString()) :
    ListItem, Parcelable
