/*
 * Immutable row model for one DSS operation, read by the operation delegate when it binds a row.
 */
package app.operations.adapter

import app.ui2.ListItem
import ru.zaltevio.mydss.sdk.v2.DSSOperation

data class DssOperationItem(
  override val itemId: String,
  val dssOperation: DSSOperation,
  val countDocuments: Int,
  val expiresAt: Long,
  val showProgress: Boolean
) : ListItem
