/*
 * Holds the header row's state, with a fixed default itemId.
 */
package app.operations.adapter

import app.ui2.ListItem

data class OperationHeaderItem(
    val showProgress: Boolean,
    override val itemId: String = "OperationHeaderItem"
) : ListItem
