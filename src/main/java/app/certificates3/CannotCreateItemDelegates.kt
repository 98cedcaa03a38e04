/*
 * Builds the adapter delegate for the cannot-create row: it claims any CannotCreateCertificateItem
 * whatever the list or position, inflates through CannotCreateBindingInflater and binds with the
 * empty CannotCreateDelegateConfig step.
 */
package app.certificates3

import app.adapter.AdapterDelegate
import app.adapter.BindingAdapterDelegate
import app.ui2.ListItem

fun createCannotCreateDelegate(): AdapterDelegate<List<ListItem>> {
    return BindingAdapterDelegate(
        inflate = CannotCreateBindingInflater,
        matchItem = { item, items, position -> item is CannotCreateCertificateItem },
        onBind = CannotCreateDelegateConfig::configure,
        makeInflater = CannotCreateInflaterFactory,
    )
}
