/*
 * The bind step for the cannot-create row sets nothing, so the inflated layout is shown as it is.
 */
package app.certificates3

import app.adapter.AdapterDelegateViewHolder
import ui.binding.CannotCreateCertificateBinding

internal object CannotCreateDelegateConfig {
    fun configure(holder: AdapterDelegateViewHolder<CannotCreateCertificateItem, CannotCreateCertificateBinding>) {
    }
}
