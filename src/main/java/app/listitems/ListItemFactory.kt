/*
 * Builds the list delegate for a template description row, picked out of a mixed list by the
 * item's type.
 */
package app.listitems

import android.view.LayoutInflater
import app.certificates.openLink
import certificateitems.CertificateDescriptionItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.altatro.mydss.v2.R
import ui.binding.InfoItemBinding

object ListItemFactory {
    /** The template description row; a tap opens its link. */
    fun create(): AdapterDelegate<List<Any>> =
        adapterDelegateViewBinding<CertificateDescriptionItem, Any, InfoItemBinding>(
            { inflater, root -> InfoItemBinding.inflate(inflater, root, false) },
            layoutInflater = { parent -> LayoutInflater.from(parent.context) },
            on = { item, _, _ -> item is CertificateDescriptionItem }
        ) {
            // Reads item at tap time, so a recycled holder opens the link of its current item.
            binding.root.setOnClickListener { context.openLink(item.uri) }
            bind {
                // The label is fixed; only the link text changes from item to item.
                binding.description.text = getString(R.string.certificate_description)
                binding.text.text = item.uri
            }
        }
}
