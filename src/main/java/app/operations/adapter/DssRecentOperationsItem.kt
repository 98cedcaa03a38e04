/*
 * List entry that carries the counts of processing, processed and failed operations, with a fixed
 * default itemId.
 */
package app.operations.adapter

import app.ui2.ListItem

data class DssRecentOperationsItem(
  val dssOperationsInProcessing: Int,
  val dssOperationsProcessed: Int,
  val dssOperationsWithError: Int,
  override val itemId: String = "DssRecentOperationsItem",
  val showProgress: Boolean = false
) : ListItem
