/*
 * Builds an adapter delegate that shows each DssDocumentDetailsItem's originalContantName in a
 * document row and passes row clicks to the caller's onClick.
 */
package app.details

import android.view.LayoutInflater
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.ItemSyviDorDocumentBinding

fun createDocumentDetailsDelegate(onClick: (DssDocumentDetailsItem) -> Unit) : AdapterDelegate<List<ListItem>> {
    return adapterDelegateViewBinding<DssDocumentDetailsItem, ListItem, ItemSyviDorDocumentBinding>(
        { layoutInflater, root -> ItemSyviDorDocumentBinding.inflate(layoutInflater,root,false) },
        { items, _, _ -> items is DssDocumentDetailsItem },
        { parent -> LayoutInflater.from(parent.context) },
        {
            // The listener is set once, when the view holder is created. It reads item only at
            // click time, so it reports whichever item was bound to the row most recently.
            binding.let { vb ->
                vb.root.setOnClickListener { onClick(item) }
            }

            bind {
                binding.apply {
                    tvTitle.text = item.originalContantName
                }
            }
        }
    )
}
