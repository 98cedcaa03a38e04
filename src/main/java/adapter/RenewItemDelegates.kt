/*
 * Builds the adapter delegate that shows a RenewItem through a choose-button view. An active item
 * sends all three of the button's click callbacks to onClick, shows the refresh button and uses
 * orange text. A passive item blocks input, hides refresh, uses no-op callbacks and the normal
 * text colour.
 */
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
            // Editing is blocked exactly when the item is not clickable, and the refresh button is
            // visible exactly when it is.
            binding.chooseButton.disableClicksAndEdit = !item.clickable
            binding.chooseButton.description = getString(item.description)
            binding.chooseButton.visibleRefreshButton = item.clickable
            // Each branch assigns all three callbacks, so a recycled view never keeps the handlers
            // of the row it showed before. The clickable branch sets chooseText and the other sets
            // text. For example, clickable = false gives empty lambdas and color_text.
            val textColorRes = if (item.clickable) {
                binding.chooseButton.chooseText = item.title
                binding.chooseButton.onChangeClick = { onClick() }
                binding.chooseButton.onTextClick = { onClick() }
                binding.chooseButton.onRefreshClick = { onClick() }
                R.color.color_orange
            } else {
                binding.chooseButton.text = item.title
                binding.chooseButton.onChangeClick = { }
                binding.chooseButton.onTextClick = { }
                binding.chooseButton.onRefreshClick = { }
                R.color.color_text
            }
            binding.chooseButton.setTextColor(textColorRes)
        }
    }
}
