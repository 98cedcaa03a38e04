package app.operations.adapter

import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.DeeplinkCallbackItemBinding

/** A row with one button, labelled by the link that brought the person here, that returns to its caller. */
data class HeaderItem(val title: String, override val itemId: String = "HeaderItem") : ListItem

object ItemFooterFactory {
    fun createItemFooterDelegate(onClick: () -> Unit): AdapterDelegate<List<ListItem>> =
        adapterDelegateViewBinding<HeaderItem, ListItem, DeeplinkCallbackItemBinding>(
            { layoutInflater, root -> DeeplinkCallbackItemBinding.inflate(layoutInflater, root, false) }
        ) {
            binding.btnCallback.setOnClickListener { onClick() }
            bind { binding.btnCallback.text = item.title }
        }
}
