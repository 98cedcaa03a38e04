/*
 * Builds the delegate for the create row: it matches any CreateCertificateItem whatever the list
 * or position, inflates through CreateItemBindingInflater, and on every bind sets the create
 * button's listener to call onClick, which takes no arguments.
 */
package app.certificates3

import app.adapter.AdapterDelegate
import app.adapter.BindingAdapterDelegate
import app.ui2.ListItem
import ui.binding.CreateCertificateItemBinding

fun createAddDelegate(onClick: () -> Unit): AdapterDelegate<List<ListItem>> {
    return BindingAdapterDelegate<CreateCertificateItem, ListItem, CreateCertificateItemBinding>(
        inflate = CreateItemBindingInflater,
        matchItem = { item, items, position -> item is CreateCertificateItem },
        onBind = {
            binding.createButton.setOnClickListener { onClick() }
        },
        makeInflater = CreateItemInflaterFactory,
    )
}
