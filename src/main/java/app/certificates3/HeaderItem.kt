/*
 * Describes one list header: an optional title, a clickable flag, an optional left drawable
 * resource and a random default id.
 */
package app.certificates3

import app.ui2.ListItem
import java.util.UUID

data class HeaderItem(
    val title: String?,
    val isClickable: Boolean = false,
    val drawableLeft: Int? = null,
    override var itemId: String = UUID.randomUUID().toString(),
) : ListItem {
    override fun isValid(): Boolean {
        return super.isValid()
    }
}
