/*
 * Parcelable list row holding a backup description and choose text; itemId defaults to a fresh
 * random UUID for each instance.
 */
package app.items

import android.os.Parcelable
import app.ui2.ListItem
import kotlinx.parcelize.Parcelize
import java.util.UUID

@Parcelize
data class BackupItem(
    val description: String,
    var chooseText: String,
    override val itemId: String = UUID.randomUUID().toString(),
    var clickableItem: Boolean = true,
) : ListItem, Parcelable
