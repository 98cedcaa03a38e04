/*
 * Builds the adapter delegate that draws the InfoItem entries of a mixed list. The description is
 * looked up from its string resource, the title is shown as given, and the title's colour is taken
 * from the item's theme attribute.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.ThemeAttributes
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.InfoItemBinding

fun createInfoItemDelegate(): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<InfoItem, Any, InfoItemBinding>(
        { layoutInflater: LayoutInflater, root: ViewGroup ->
            InfoItemBinding.inflate(
                layoutInflater,
                root,
                false
            )
        },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
        on = { item, _, _ -> item is InfoItem }
    ) {
        bind {
            binding.description.text = getString(item.description)
            binding.text.text = item.title
            // textColor holds a theme attribute, not a colour, so it is resolved against the text
            // view's own themed context. With the default R.attr.textColor, the colour follows
            // whichever theme is active.
            binding.text.setTextColor(ThemeAttributes.resolveColor(binding.text.context, item.textColor))
        }
    }
}
