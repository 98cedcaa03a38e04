package adapter

import android.view.LayoutInflater
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.ChooseButtonItemBinding

/** The PIN row of an account's settings: its title and the action that changes the PIN. */
data class ChangePinItem(val title: String, val action: String)

/** A tap on the PIN row's action calls [onClick]. */
fun changePinDelegate(onClick: () -> Unit): AdapterDelegate<List<Any>> =
    adapterDelegateViewBinding<ChangePinItem, Any, ChooseButtonItemBinding>(
        { layoutInflater, root -> ChooseButtonItemBinding.inflate(layoutInflater, root, false) },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
        on = { item, _, _ -> item is ChangePinItem }
    ) {
        binding.chooseButton.onChangeClick = onClick
        binding.chooseButton.onTextClick = onClick
        bind {
            binding.chooseButton.description = item.title
            binding.chooseButton.chooseText = item.action
        }
    }
