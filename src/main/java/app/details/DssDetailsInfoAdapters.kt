/*
 * Builds an adapter delegate that fills a history-style row with a DssDetailsInfoItem's title and
 * description, and matches only entries of that type.
 */
package app.details

import android.view.LayoutInflater
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.HistoryItemBinding

fun createDssDetailsInfoDelegate() : AdapterDelegate<List<ListItem>> {
    return adapterDelegateViewBinding<DssDetailsInfoItem, ListItem, HistoryItemBinding>(
        { layoutInflater, root -> HistoryItemBinding.inflate(layoutInflater,root,false) },
        { items, _, _ -> items is DssDetailsInfoItem },
        { parent -> LayoutInflater.from(parent.context) },
        {
            bind {
                binding.apply {
                    title.text = item.title
                    // Both values are reassigned on every bind, so a recycled row never keeps the
                    // previous item's text. A null value shows as empty text.
                    recentOperations.text = item.description
                }
            }
        }
    )
}
