/*
 * Builds a list-adapter delegate that draws each DssUserItem in a ListItem list as a tappable row
 * showing the user's name and logo, and hands the tapped item to the caller's onClick callback.
 */
package adapter

import android.view.LayoutInflater
import app.certificates.load
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.HelpOptionItemBinding
import app.lantavel.DssUserItem
import ru.altatro.mydss.v2.R
import app.ui2.ListItem

fun createClickableItemDelegate(onClick: (DssUserItem) -> Unit): AdapterDelegate<List<ListItem>> =
    adapterDelegateViewBinding<DssUserItem, ListItem, HelpOptionItemBinding>(
        { layoutInflater, root ->
            HelpOptionItemBinding.inflate(layoutInflater, root, false)
        },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) },
        on = { item, _, _ -> item is DssUserItem }
    ) {
        // The listener is attached once, when the row is created, and reads item only when the row
        // is tapped, so a recycled row reports the item it currently shows.
        binding.root.setOnClickListener { onClick(item) }
        bind {
            binding.description.text = item.name
            // info is nullable, so a null info passes a null logo to load.
            binding.logoImage.load(item.info?.logo) {
                placeholder(R.drawable.temp_oval)
            }
        }
    }
