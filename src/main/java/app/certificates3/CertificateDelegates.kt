/*
 * Builds the list adapter delegate for certificate request rows. The delegate library uses the
 * predicate to claim only ItemDssCertificate entries of type Req. It inflates
 * CrtRequestItemBinding with the parent's LayoutInflater. Each bind then fills the subtitle and
 * shows or hides a warning.
 */
package app.certificates3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.certificates.setSubtitle
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.altatro.mydss.v2.R
import ui.binding.CrtRequestItemBinding

fun certificateRequestDelegate(onClick: (ItemDssCertificate) -> Unit) =
    adapterDelegateViewBinding<ItemDssCertificate, ListItem, CrtRequestItemBinding>(
        CertificateViewInflater::inflate,
        CertificateRequestPredicate::isRequest,
        CertificateLayoutInflater::inflaterFor
    ) {
        // The listener is set once per view holder, but it reads `item` when tapped, so it reports
        // whichever certificate is currently bound.
        binding.root.setOnClickListener {
            onClick(item)
        }
        bind {
            val binding = binding
            binding.subTitleText.setSubtitle(item.dssCertificate.friendlyName) {
                // A request bound here must carry a dssCertificateRequestId, because the `!!`
                // throws during bind otherwise.
                getString(R.string.crt_request_id, item.dssCertificate.dssCertificateRequestId!!)
            }
            // Both branches set visibility, so a recycled row never keeps the previous item's
            // warning.
            if (item.dssCertificate.state == DSSCertificate.State.sign_wait) {
                binding.warningText.visibility = View.VISIBLE
            } else {
                binding.warningText.visibility = View.GONE
            }
        }
    }

private object CertificateViewInflater {
    fun inflate(layoutInflater: LayoutInflater, root: ViewGroup): CrtRequestItemBinding {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return CrtRequestItemBinding.inflate(layoutInflater, root, false)
    }
}

private object CertificateLayoutInflater {
    fun inflaterFor(parent: ViewGroup): LayoutInflater {
        return LayoutInflater.from(parent.context)
    }
}

private object CertificateRequestPredicate {
    // Only certificate requests are handled by this delegate
    fun isRequest(item: ListItem, list: List<ListItem>, position: Int): Boolean {
        return item is ItemDssCertificate && item.dssCertificate.type == DSSCertificate.Type.Req
    }
}
