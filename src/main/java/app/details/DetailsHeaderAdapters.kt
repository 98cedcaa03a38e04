/*
 * Builds an adapter delegate that renders a DetailsHeaderItem into the recent-operations header
 * layout, shows its title in bold and makes the operations label visible. The delegate claims only
 * list entries of that item type.
 */
package app.details

import android.graphics.Typeface
import android.view.LayoutInflater
import app.certificates.ViewUtils
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.RecentOperationsHeaderBinding

fun createDetailsHeaderDelegate() : AdapterDelegate<List<ListItem>> {
    return adapterDelegateViewBinding<DetailsHeaderItem, ListItem, RecentOperationsHeaderBinding>(
        { layoutInflater, root -> RecentOperationsHeaderBinding.inflate(layoutInflater,root,false) },
        { items, _, _ -> items is DetailsHeaderItem },                       // Used to group items of the same adapter delegate
        { parent -> LayoutInflater.from(parent.context) },
        {
            bind {
                binding.apply {
                    tvTitle.text = item.title

                    // Passing the current typeface keeps its family while forcing bold, and the
                    // bold style is applied even when the title is null.
                    tvTitle.setTypeface(tvTitle.typeface, Typeface.BOLD)
                    ViewUtils.show(tvRecentOperations)
                }
            }
        }
    )
}
