/*
 * Info list entry pairing a nullable title and description, with a random UUID itemId by default.
 */
package app.details

import app.ui2.ListItem
import java.util.UUID

data class DssDetailsInfoItem(
    val title: String?,
    val description: String?,
    override var itemId: String = UUID.randomUUID().toString()
) : ListItem
