package app.details

import app.ui2.ListItem

/**
 * Data class for displaying when operation history is empty.
 * Implements [ListItem] interface, that needed for DSS Operation History to create list delegate.
 */
data class EmptySyviDor(override val itemId: String = "EmptyHistoryOperationItem") : ListItem
