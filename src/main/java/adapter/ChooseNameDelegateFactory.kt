/*
 * Makes the adapter delegate for ChooseNameItem rows. It inflates the info-row binding, sets one
 * click listener per holder, and fills the row on each bind.
 */
package adapter

import android.view.LayoutInflater
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.InfoItemBinding

object ChooseNameDelegateFactory {
    /** A name row; a tap on it hands the item to [onClick]. */
    fun create(onClick: (ChooseNameItem) -> Unit): AdapterDelegate<List<Any>> =
        adapterDelegateViewBinding<ChooseNameItem, Any, InfoItemBinding>(
            { inflater, root -> InfoItemBinding.inflate(inflater, root, false) },
            layoutInflater = { parent -> LayoutInflater.from(parent.context) },
            on = { item, _, _ -> item is ChooseNameItem }
        ) {
            // item is read when the tap happens, so the handler gets the item bound last, not the
            // one bound when the holder was made.
            binding.root.setOnClickListener { onClick(item) }
            bind {
                binding.description.text = item.title
                // An empty name shows the action label in its place.
                binding.text.text = item.value.ifEmpty { item.action }
            }
        }
}
