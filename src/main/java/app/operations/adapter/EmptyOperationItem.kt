/*
 * Placeholder list entry. With the default itemId, every instance shares one identity.
 */
package app.operations.adapter

import app.ui2.ListItem

data class EmptyOperationItem(override val itemId: String = "EmptyOperationItem"): ListItem
