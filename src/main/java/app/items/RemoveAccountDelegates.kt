/*
 * Builds a list adapter delegate that shows a RemoveAccountItem from its inflated binding and
 * calls onClick when its delete-from-device button is tapped.
 */
package app.items

import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.RemoveAccountItemBinding

fun createRemoveAccountDelegate(onClick: () -> Unit) =
    adapterDelegateViewBinding<RemoveAccountItem, Any, RemoveAccountItemBinding>(
        { layoutInflater, root ->
            RemoveAccountItemBinding.inflate(
                layoutInflater,
                root,
                false
            )
        }

    ) {
        binding.btnDeleteFromDevice.setOnClickListener {
            onClick()
        }
    }
