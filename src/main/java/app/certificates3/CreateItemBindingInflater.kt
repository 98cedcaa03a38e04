/*
 * Inflates the create-certificate row into its binding, passing false so the adapter, not the
 * inflater, attaches the view to its parent.
 */
package app.certificates3

import android.view.LayoutInflater
import android.view.ViewGroup
import ui.binding.CreateCertificateItemBinding

internal object CreateItemBindingInflater: (LayoutInflater, ViewGroup) -> CreateCertificateItemBinding {
    override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): CreateCertificateItemBinding {
        return CreateCertificateItemBinding.inflate(layoutInflater, root, false)
    }
}
