/*
 * A list item that holds no data; each instance gets a random UUID as itemId, so two instances are
 * never equal.
 */
package app.certificates3

import app.ui2.ListItem
import java.util.UUID

data class CreateCertificateItem(
    override val itemId: String = UUID.randomUUID().toString(),
) : ListItem
