package app.dss

import app.deeplink.BellaTor
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.InfoItemBinding

/**
 * Rows of the signature services list: the service's title and description; a tap chooses the service.
 */
object DssAdapterDelegates {

    fun createDelegate(onClick: (BellaTor) -> Unit): AdapterDelegate<List<ListItem>> =
        adapterDelegateViewBinding<BellaTor, ListItem, InfoItemBinding>(
            { inflater, parent -> InfoItemBinding.inflate(inflater, parent, false) }
        ) {
            binding.root.setOnClickListener { onClick(item) }
            bind {
                binding.text.text = item.title
                binding.description.text = item.description
            }
        }
}
