/*
 * Inflates the certificate row layout into its binding, passing false so the adapter attaches the
 * view to the parent itself.
 */
package app.certificates3

import android.view.LayoutInflater
import android.view.ViewGroup
import ui.binding.CertificateItemBinding

internal object CertificateBindingInflater: (LayoutInflater, ViewGroup) -> CertificateItemBinding {
    override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): CertificateItemBinding {
        return CertificateItemBinding.inflate(layoutInflater, root, false)
    }
}
