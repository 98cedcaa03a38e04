/*
 * Shows the pending certificate request state for a user. setupViews fills in fixed texts and
 * attaches the inherited adapter to the list. When a Register deeplink target matches the user, it
 * also reveals a callback button. setupListeners shows the expiring-user block and, unless the
 * user is already renewed, a renew button. Renewal goes through parentCallbacks, and the deeplink
 * goes through the target object. Updates to recent operations and the user-ready signal are
 * ignored on this screen.
 */
package app.bellator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.certificates.hide
import app.certificates.ViewUtils
import app.certificates.show
import app.deeplink.DeeplinkTarget
import app.lantavel.DssUserItem
import app.support.OperationsFragment
import ui.binding.NeedCertificatesBinding
import ru.zaltevio.mydss.sdk.v2.DSSOperationInfo
import ru.altatro.mydss.v2.R

class NeedCertificatesFragment :
        OperationsFragment<NeedCertificatesBinding>(R.layout.fragment_need_certificates) {

    companion object Factory {

        val tag: String = "NeedCertificatesFragment"

        fun newInstance(dssUserItem: DssUserItem): NeedCertificatesFragment {
            val fragment = NeedCertificatesFragment()
            fragment.arguments = bundleOf(
                    "arg_dss_user" to dssUserItem
            )
            return fragment
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): NeedCertificatesBinding {
        return NeedCertificatesBinding.inflate(inflater, container, false)
    }

    override fun setupViews() {
        binding.ivStatus.visibility = View.GONE
        binding.tvTitle2.setText(R.string.certificate_request_pending)
        binding.tvDesc.setText(R.string.certificate_request_pending_details)

        binding.rvFullInfo.layoutManager = LinearLayoutManager(activity)
        binding.rvFullInfo.adapter = adapter
        ViewUtils.setupRecyclerView(binding.rvFullInfo)

        // Requires parentCallbacks and its live data value to be set when the views are set up. If
        // either is null, the !! throws.
        val user = parentCallbacks?.userItemLiveData?.value!!.user
        DeeplinkTarget.runIfMatches(requireActivity(), user) { deeplinkTarget: DeeplinkTarget, root ->
            if (deeplinkTarget is DeeplinkTarget.Register) {
                val itemDeeplink = binding.itemDeeplinkCallback
                itemDeeplink.btnCallback.text = deeplinkTarget.activationCallbackButtonLabel
                itemDeeplink.btnCallback.setOnClickListener {
                    deeplinkTarget.open(root)
                    // Hiding the button after the first click lets the target be opened only once
                    // per view setup.
                    itemDeeplink.btnCallback.visibility = View.GONE
                }
                itemDeeplink.btnCallback.visibility = View.VISIBLE
            }
        }
    }

    override fun setupListeners() {
        // Hidden first so the block stays hidden when no expiring date comes back, because the
        // also block then does not run.
        binding.llUserWillExpire.hide()
        parentCallbacks?.getExpiringSoonDate()?.also {
            binding.llUserWillExpire.show()
            binding.tvUserDesc.text =
                    parentCallbacks?.formatExpiration(requireContext(), it)

            // Renew user
            if (dssUserItem.info?.isRenewed() == true) {
                binding.btnRenewUser.visibility = View.GONE
            } else {
                binding.btnRenewUser.visibility = View.VISIBLE
                binding.btnRenewUser.setOnClickListener { onActionClick(it) }
            }
        }
    }

    private fun onActionClick(@Suppress("UNUSED_PARAMETER") view: View) {
        parentCallbacks?.renewUser(dssUserItem)
    }

    override fun showRecentOperations(newRecentOperationsInfo: Array<DSSOperationInfo>) {
        // do nothing
    }

    override fun onDssUserReady() {
        // do nothing
    }
}
