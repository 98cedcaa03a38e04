/*
 * Inflates the operation history row binding with the parent's layout params, leaving attachment
 * to RecyclerView.
 */
package app.details

import android.view.LayoutInflater
import android.view.ViewGroup
import ui.binding.ItemSyviDorOperationBinding

internal object HistoryBindingInflater :
  (LayoutInflater, ViewGroup) -> ItemSyviDorOperationBinding {

  override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): ItemSyviDorOperationBinding {
    return ItemSyviDorOperationBinding.inflate(layoutInflater, root, false)
  }
}
