package adapter

import android.view.LayoutInflater
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.ChooseButtonItemBinding
import ru.altatro.mydss.v2.R

fun createRenewItemDelegate(onClick: () -> Unit): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<RenewItem, Any, ChooseButtonItemBinding>(
        { layoutInflater, root ->
            ChooseButtonItemBinding.inflate(
                layoutInflater,
                root,
                false
            )
        },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
        on = { item, _, _ -> item is RenewItem }
    ) {
        bind {
            val item = item
            // Views are recycled, so every bind sets clickability, refresh visibility and all
            // three listeners. The non-clickable branch installs empty listeners so a previous
            // row's onClick cannot leak through.
            binding.chooseButton.setDisableClicksAndEdit(!item.clickable)
            binding.chooseButton.setDescription(getString(item.description))
            binding.chooseButton.setVisibleRefreshButton(item.clickable)
            // Clickable rows show the title as choose text in orange. Others show plain text in
            // the default text color.
            val textColorRes = if (item.clickable) {
                binding.chooseButton.setChooseText(item.title)
                binding.chooseButton.setOnChangeClick { onClick() }
                binding.chooseButton.setOnTextClick { onClick() }
                binding.chooseButton.setOnRefreshClick { onClick() }
                R.attr.orange
            } else {
                binding.chooseButton.setText(item.title)
                binding.chooseButton.setOnChangeClick { }
                binding.chooseButton.setOnTextClick { }
                binding.chooseButton.setOnRefreshClick { }
                R.attr.textColor
            }
            binding.chooseButton.setTextColor(textColorRes)
        }
    }
}
