/*
 * Builds the list delegate that renders a keys location row from a CertificateListItem.
 */
package app.listitems

import android.view.LayoutInflater
import certificateitems.CertificateListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.altatro.mydss.v2.R
import ui.binding.InfoItemBinding

object ListItemClickFactory {
    /** The keys location row with its backup switch; a tap hands the item to [onClick]. */
    fun create(onClick: (CertificateListItem) -> Unit): AdapterDelegate<List<Any>> =
        adapterDelegateViewBinding<CertificateListItem, Any, InfoItemBinding>(
            { inflater, root -> InfoItemBinding.inflate(inflater, root, false) },
            layoutInflater = { parent -> LayoutInflater.from(parent.context) },
            on = { item, _, _ -> item is CertificateListItem }
        ) {
            // Set once per view holder; item is whichever item is bound when the tap happens.
            binding.root.setOnClickListener { onClick(item) }
            bind {
                // description is a string resource id.
                binding.description.text = getString(item.description)
                // The same title fills one of two templates, chosen by whether the item is
                // checked.
                binding.text.text = getString(
                    if (item.isChecked()) R.string.key_backup_saved else R.string.key_backup_absent, item.title
                )
            }
        }
}
