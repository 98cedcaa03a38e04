/*
 * Inflates the cannot-create certificate row into its binding, passing false so the adapter, not
 * the inflater, attaches the view to its parent.
 */
package app.certificates3

import android.view.LayoutInflater
import android.view.ViewGroup
import ui.binding.CannotCreateCertificateBinding

internal object CannotCreateBindingInflater: (LayoutInflater, ViewGroup) -> CannotCreateCertificateBinding {
    override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): CannotCreateCertificateBinding {
        return CannotCreateCertificateBinding.inflate(layoutInflater, root, false)
    }
}
