package app.details

import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.EmptySyviDorItemBinding

/**
 * Create delegate for displaying empty operation history list view.
 */
fun createHistoryAdapterDelegate(): AdapterDelegate<List<ListItem>> {
  // Matches only EmptySyviDor items. The row's layout needs no per-item data.
  return adapterDelegateViewBinding<EmptySyviDor, ListItem, EmptySyviDorItemBinding>(
    ItemBindingInflater,
    { item, _, _ ->
      item is EmptySyviDor
    },
    InflaterFromParent, NoOpDelegateConfig
  )
}
