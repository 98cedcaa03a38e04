/*
 * Header list entry with a nullable title and a random UUID itemId by default.
 */
package app.details

import app.ui2.ListItem
import java.util.UUID

data class DetailsHeaderItem(
    val title: String?,
    override var itemId: String = UUID.randomUUID().toString()
) : ListItem
