/*
 * Parcelable list row pairing a description with a BellaTor; itemId defaults to a new random UUID.
 */
package app.items

import android.os.Parcelable
import app.deeplink.BellaTor
import app.ui2.ListItem
import kotlinx.parcelize.Parcelize
import java.util.UUID

@Parcelize
data class CloudServiceItem(val description: String, val dss: BellaTor, override val itemId: String = UUID.randomUUID().toString()) : ListItem, Parcelable
