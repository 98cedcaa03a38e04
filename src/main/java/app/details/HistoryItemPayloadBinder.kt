/*
 * Binds one DssHistoryRecord into its row. The title comes from the operation code, and the status
 * text and icon come from the code plus document counts.
 */
package app.details

import app.certificates.show
import app.ui2.ResourceManager
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import ui.binding.ItemSyviDorOperationBinding

internal class HistoryItemPayloadBinder(private val holder: AdapterDelegateViewBindingViewHolder<DssHistoryRecord, ItemSyviDorOperationBinding>) :
  (List<*>) -> Unit {

  /**
   * Payloads are ignored, so each call rebinds the whole row.
   */
  override fun invoke(payloads: List<*>) {
    val binding = holder.binding
    val resourceManager = ResourceManager(holder.context)

    binding.tvTitle.text = holder.item.code.getTypeLabel(resourceManager)

    val infoList = holder.item.documentInfo
    val allDocuments = infoList?.size ?: 0
    // A document counts as confirmed when its contentId is set; a null list yields 0 of 0.
    val confirmedDocuments = infoList?.count { it.contentId != null } ?: 0
    val (label, icon) = holder.item.code.stateLabelAndIcon(
      resourceManager, allDocuments, confirmedDocuments
    )
    binding.tvRecentOperations.text = label

    binding.ivStatus.show()
    binding.ivStatus.setImageResource(icon)
  }
}
