/*
 * Holds the parcelable data for one choose-button row. itemId gets a fresh random UUID unless one
 * is passed in, so two items built with equal fields still differ.
 */
package app.chooser

import android.os.Parcelable
import app.certificates.isNotNullOrBlank
import app.ui2.ListItem
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChooseButtonItem(
    val description: String,
    val chooseText: String,
    val value: String? = "",
    val chooseButtonType: ItemType,
    val disableChangeItem: Boolean = false,
    val key: String = "",
    override val itemId: String = UUID.randomUUID().toString()
) : ListItem, Parcelable {
    override fun isValid(): Boolean {
        // An item counts as valid based only on value; the other fields are not checked.
        return value.isNotNullOrBlank()
    }
}
