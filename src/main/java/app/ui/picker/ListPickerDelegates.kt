/*
 * Builds the list-picker row delegate, which accepts only ListPickerItem entries, inflates one row
 * binding per view holder and routes row clicks to the given callback. The click listener is set
 * once per holder and reads the holder's bound item when the click happens.
 */
package app.ui.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.DialogListPickerItemBinding

fun adapterDelegate(onClick: (ListPickerItem) -> Unit): AdapterDelegate<List<Any>> {
    // Binds each row: click reports the item, bind shows its display name
    val block: AdapterDelegateViewBindingViewHolder<ListPickerItem, DialogListPickerItemBinding>.() -> Unit = {
        binding.root.setOnClickListener { onClick(item) }

        bind {
            binding.itemText.text = item.displayName
        }
    }
    // Items of other types are left to other delegates, and rows are inflated without being
    // attached to the parent.
    return adapterDelegateViewBinding<ListPickerItem, Any, DialogListPickerItemBinding>(
        viewBinding = { layoutInflater: LayoutInflater, root: ViewGroup ->
            DialogListPickerItemBinding.inflate(layoutInflater, root, false)
        },
        on = { item: Any, _: List<Any>, _: Int -> item is ListPickerItem },
        block = block,
        layoutInflater = { parent: ViewGroup ->
            LayoutInflater.from(parent.context)
        }
    )
}
