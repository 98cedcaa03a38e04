/*
 * Builds an adapter delegate that draws CloudServiceItem rows as a choose button; click handlers
 * are set once per view holder, and bind only refreshes the two texts.
 */
package app.items

import android.view.LayoutInflater
import app.deeplink.BellaTor
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.ChooseButtonItemBinding

/**
 * Handlers read item when clicked, so a recycled holder passes the BellaTor of the row it
 * currently shows.
 */
fun cloudItemDelegate(onClick: (BellaTor) -> Unit): AdapterDelegate<List<Any>> =
    adapterDelegateViewBinding<CloudServiceItem, Any, ChooseButtonItemBinding>(
        viewBinding = { layoutInflater, root -> ChooseButtonItemBinding.inflate(layoutInflater, root, false) },
        on = { item, _, _ -> item is CloudServiceItem },
        block = {
            // Change and text clicks both report the same BellaTor.
            binding.chooseButton.onChangeClick = {
                onClick(item.dss)
            }
            binding.chooseButton.onTextClick = {
                onClick(item.dss)
            }

            bind {
                binding.chooseButton.description = item.description
                // A null name shows as empty text.
                binding.chooseButton.chooseText = item.dss.name.orEmpty()
            }
        },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
    )
