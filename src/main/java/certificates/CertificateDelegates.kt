/*
 * Builds the list adapter delegate that draws ExternalCertificateItem rows with view binding, and
 * it is chosen for any ListItem of that type. Rows whose certificate has content show name,
 * organization and expiry. Other rows show the container name. Taps on the use button go to
 * onClick.
 */
package certificates

import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.ExternalCertificateItemBinding

fun createCertificateDelegate(onClick: (ExternalCertificateItem) -> Unit): AdapterDelegate<List<ListItem>> {
    return adapterDelegateViewBinding<ExternalCertificateItem, ListItem, ExternalCertificateItemBinding>(
        { layoutInflater,
            root,
            ->
            ExternalCertificateItemBinding.inflate(layoutInflater, root, false)
        },
        { item, _, _ -> item is ExternalCertificateItem },
        { parent -> LayoutInflater.from(parent.context) },
    ) {
        // Set once per view holder, not in bind. Because item is read when the tap happens, the
        // callback gets whichever item is bound at that moment.
        binding.btnUseCertificate.setOnClickListener {
            onClick(item)
        }
        bind {
            binding.tvCn.text = item.cn
            // Both branches set the visibility of the description, expiry and button views,
            // because a recycled holder keeps whatever the previous item left.
            if (item.dssCertificate.content != null) {
                val orgName = item.organization
                if (orgName.isNullOrEmpty()) {
                    binding.tvDesc.visibility = View.GONE
                } else {
                    binding.tvDesc.text = item.organization
                    binding.tvDesc.visibility = View.VISIBLE
                }
                binding.tvExpires.text = item.expires
                binding.tvExpires.visibility = View.VISIBLE
                // An expired certificate keeps its row but loses the use button.
                binding.btnUseCertificate.isVisible = !item.isExpired
            } else {
                binding.btnUseCertificate.visibility = View.GONE
                binding.tvExpires.visibility = View.GONE
                binding.tvDesc.visibility = View.VISIBLE
                binding.tvDesc.text = item.dssCertificate.containerName
            }
        }
    }
}
