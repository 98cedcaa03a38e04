package app.items

import android.view.LayoutInflater
import app.deeplink.BellaTor
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate as c_2
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding as b_2
import ui.binding.ChooseButtonItemBinding

/**
 * Claims only CloudServiceItem entries of the mixed List<Any>.
 */
fun cloudItemDelegate(onClick: (BellaTor) -> Unit): c_2<List<Any>> =
    b_2<CloudServiceItem, Any, ChooseButtonItemBinding>(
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
                // A null name shows as empty choose text.
                binding.chooseButton.chooseText = item.dss.name.orEmpty()
            }
        },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
    )
