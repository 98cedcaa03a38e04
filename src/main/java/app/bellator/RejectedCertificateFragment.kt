/*
 * Shows a rejected-certificate screen for one DssUserItem that newInstance passes through the
 * fragment arguments. onViewCreated first sets up the create-certificate button and then the
 * expiration block. The expiration block takes its date and text from the view model of the parent
 * DssUserInfoFragment. It stays hidden when the fragment has another parent or no date is set.
 * Button clicks either navigate through stateModel or call renewUser on the parent view model.
 */
package app.bellator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.hide
import app.certificates.show
import app.deeplink.DssScreen
import app.lantavel.DssUserItem
import app.scan.ChooseMethodScreen
import app.scan.OpenRenewAction
import app.ui.text.DssUserInfoFragment
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ui.binding.CertificateRejectedBinding

class RejectedCertificateFragment :
    BaseFragment<CertificateRejectedBinding>(R.layout.fragment_certificate_rejected) {

    // Read from the fragment arguments; a missing value fails on the cast
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_USER)
        // Another type under ARG_DSS_USER throws with the key in the message. A null value fails
        // at the cast.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $ARG_DSS_USER has different class type")
        }
        value as DssUserItem
    }
    /**
     * Null when the parent fragment is not a DssUserInfoFragment. It is computed on first access
     * and reused after that.
     */
    private val parentViewModel by lazy {
        (parentFragment as? DssUserInfoFragment)?.viewModel
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        CertificateRejectedBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindRenewButton()
        bindExpiration()
    }

    private fun bindExpiration() = with(binding) {
        // Hidden first, so each early return below leaves the block hidden.
        llUserWillExpire.hide()

        val parentViewModel = parentViewModel ?: return@with
        val willExpireAt = parentViewModel.expiringSoonDate ?: return@with

        llUserWillExpire.show()
        tvUserDesc.text = parentViewModel.formatExpiration(requireContext(), willExpireAt)

        // Only an explicit true picks the release action. False and a null info both fall to
        // renew.
        if (dssUserItem.info?.canReleaseNewUser == true) {
            btnReleaseUser.text = getString(R.string.release_new_user)
            btnReleaseUser.setOnClickListener {
                stateModel.navigateTo(ChooseMethodScreen(DssScreen.MAIN_DSS))
            }
        } else {
            btnReleaseUser.text = getString(R.string.renew_profile)
            btnReleaseUser.setOnClickListener {
                // The qualifier reaches the lazy property past the local val that shadows it. Both
                // refer to the same view model.
                this@RejectedCertificateFragment.parentViewModel?.renewUser(dssUserItem)
            }
        }
    }

    private fun bindRenewButton() = with(binding) {
        val userStatus = dssUserItem
        val userInfo = userStatus.info

        // Visible only when info is present and isRenewalBlocked is false. A null info hides the
        // button, though the listener is still set.
        btnCreateCertificate.isVisible = userInfo?.isRenewalBlocked == false
        btnCreateCertificate.setOnClickListener {
            stateModel.navigateTo(OpenRenewAction(dssUserItem))
        }
    }

    companion object {

        private const val ARG_DSS_USER = "arg_dss_user"

        val TAG = "RejectedCertificateFragment"

        fun newInstance(dssUserItem: DssUserItem): RejectedCertificateFragment {
            return RejectedCertificateFragment().apply {
                arguments = bundleOf(
                    ARG_DSS_USER to dssUserItem
                )
            }
        }

    }
}
