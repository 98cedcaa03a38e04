/*
 * Shows a screen asking the user to install a DSS certificate taken from the fragment arguments,
 * and hands the install to the view model of a parent DssUserInfoFragment. When the view is
 * created, the install button is wired through DeeplinkTarget.runIfMatches, which can relabel it
 * and attach follow-up work to the install. If runIfMatches returns false, the button instead gets
 * a plain install call. The fragment should be built with newInstance so the certificate argument
 * exists before dssCertificate is first read.
 */
package app.bellator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.log
import app.deeplink.DeeplinkTarget
import app.deeplink.DeeplinkTarget.Transaction as DeeplinkFlow
import app.deeplink.DeeplinkTarget.Register
import app.ui.text.DssUserInfoFragment
import app.ui2.BaseFragment
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.altatro.mydss.v2.R
import ui.binding.NeedInstallCertificateBinding

class NeedInstallCertificateFragment :
    BaseFragment<NeedInstallCertificateBinding>(R.layout.fragment_need_install_certificate) {

    // Reads the certificate from the fragment arguments; a missing or mistyped value throws
    private val dssCertificate: DSSCertificate by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_certificate")
        if (value != null && value !is DSSCertificate) {
            throw ClassCastException("Property arg_dss_certificate has different class type")
        }
        value as DSSCertificate
    }

    /**
     * Null when the parent is not a DssUserInfoFragment, in which case both click handlers skip
     * the install call.
     */
    private val callbacks by lazy { (parentFragment as? DssUserInfoFragment)?.viewModel }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): NeedInstallCertificateBinding {
        return NeedInstallCertificateBinding.inflate(
            inflater,
            container,
            false
        )
    }

    /// -------------------------  Setup --------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindDeeplink()
    }

    private fun bindDeeplink() {
        // The returned flag decides whether the fallback listener below replaces the deeplink one.
        val isDeeplinkLaunched = DeeplinkTarget.runIfMatches(
            requireActivity(),
            callbacks?.userItemLiveData?.value!!.user
        ) { deeplink, activity ->
            if (deeplink is Register) {
                binding.installCertificateButton.text = deeplink.activationCallbackButtonLabel
            }
            binding.installCertificateButton.setOnClickListener {
                // The lambda passed here opens a Register target, starts a new stateModel chain
                // for a Transaction target, logs anything else, and then hides the button in all
                // three cases.
                callbacks?.installCertificate(dssCertificate) {
                    if (deeplink is Register) {
                        deeplink.open(activity)
                    } else if (deeplink is DeeplinkFlow) {
                        stateModel.newChain(*deeplink.actions)
                    } else {
                        this@NeedInstallCertificateFragment.log(TAG, "Unknown deeplink")
                    }
                    binding.installCertificateButton.visibility = View.GONE
                }
            }
        }
        // No deeplink was run, so the click only installs the certificate with no follow-up.
        if (!isDeeplinkLaunched) {
            binding.installCertificateButton.setOnClickListener {
                callbacks?.installCertificate(dssCertificate)
            }
        }
    }

    /// -------------------------  Static  --------------------------

    companion object {

        val TAG: String = "NeedInstallCertificateFragment"

        /**
         * Stores the certificate under the same key that dssCertificate reads.
         */
        fun newInstance(certificate: DSSCertificate): NeedInstallCertificateFragment {
            return NeedInstallCertificateFragment().apply {
                arguments = bundleOf(
                    "arg_dss_certificate" to certificate
                )
            }
        }
    }
}
