/*
 * Shows a warning about a certificate request and sends the user to KeysSourceIdentifierScreen
 * with that request. Two arguments, a DSSCertificate and a Boolean, are stored by newInstance and
 * read lazily. The Boolean picks one of two sets of title, description and button texts. The
 * button handler needs the parent to be a DssUserInfoFragment whose view model already holds a
 * user item, because it dereferences that value with the not-null operator. When a deeplink target
 * is a Register target, its key source identifier is passed along.
 */
package app.bellator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.deeplink.DeeplinkTarget
import app.scan.KeysSourceIdentifierScreen
import app.ui.text.DssUserInfoFragment
import app.ui.text.DssUserInfoViewModel
import app.ui2.BaseFragment
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.altatro.mydss.v2.R
import ui.binding.NeedSignRequestBinding

class NeedSignCertificateRequestFragment : BaseFragment<NeedSignRequestBinding>(R.layout.fragment_need_sign_request) {
    // Reads the value from the fragment arguments, failing if it has another type
    private val request: DSSCertificate by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_UNSIGNED_REQUEST)
        if (value != null && value !is DSSCertificate) {
            throw ClassCastException("Property $ARG_DSS_UNSIGNED_REQUEST has different class type")
        }
        value as DSSCertificate
    }
    /**
     * A missing flag passes the type check, and the non-null Boolean cast then throws.
     */
    private val isAnyActiveCrtOnThisDevice: Boolean by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_IS_ANY_ACTIVE_CRT_ON_THIS_DEVICE)
        if (value != null && value !is Boolean) {
            throw ClassCastException("Property $ARG_IS_ANY_ACTIVE_CRT_ON_THIS_DEVICE has different class type")
        }
        value as Boolean
    }
    /**
     * Cached on first access, so the parent type seen at that time decides the value for good.
     */
    private val parentHost: DssUserInfoViewModel? by lazy {
        (parentFragment as? DssUserInfoFragment)?.viewModel
    }


    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): NeedSignRequestBinding {
        return NeedSignRequestBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
    }

    private fun bindContent() {
        // For a non-null Boolean this is the same as a false flag: no active certificate on this
        // device means the "certificate required" texts.
        if(isAnyActiveCrtOnThisDevice != true){
            binding.titleText.text = getString(R.string.certificate_required)
            binding.descriptionText.text = getString(R.string.certificates_required_to_work)
            binding.signRequestButton.text = getString(R.string.release_certificate)
        }else {
            binding.titleText.text = getString(R.string.unsigned_certificate_request_warning)
            binding.descriptionText.text = getString(R.string.unsigned_certificate_request_warning_details)
            binding.signRequestButton.text = getString(R.string.unsigned_certificate_request_warning_process)
        }
        binding.signRequestButton.setOnClickListener(::onReleaseClicked)
    }

    private fun onReleaseClicked(view: View) {
        // Throws NullPointerException when there is no parent view model or its live data has no
        // value yet. The user item is captured here, before any callback runs.
        val dssUser = parentHost?.userItemLiveData?.value!!
        // runIfMatches reports through its Boolean result. A false result falls through to the
        // plain navigation below, so the screen is opened in either case.
        if (!DeeplinkTarget.runIfMatches(
                requireActivity(),
                parentHost?.userItemLiveData?.value!!.user,
                { deeplinkTarget, _ ->
                    if (deeplinkTarget is DeeplinkTarget.Register) {
                        // Only a Register target carries a key source identifier into the next
                        // screen.
                        val keySrcId = deeplinkTarget.keysSourceIdentifier
                        stateModel.navigateTo(KeysSourceIdentifierScreen(dssUser, request, keySrcId))
                    } else {
                        // Any other matched target opens the screen without an identifier, the
                        // same as the no-match path.
                        stateModel.navigateTo(KeysSourceIdentifierScreen(dssUser, request))
                    }
                }
        )) {
            stateModel.navigateTo(KeysSourceIdentifierScreen(dssUser, request))
        }
    }

    companion object {
        private val TAG = "NeedSignCertificateRequestFragment"
        fun getTag(): String = TAG
        private const val ARG_DSS_UNSIGNED_REQUEST = "arg_dss_unsigned_request"
        private const val ARG_IS_ANY_ACTIVE_CRT_ON_THIS_DEVICE = "arg_is_any_active_crt_on_this_device"

        fun newInstance(
                request: DSSCertificate,
                isAnyActiveCrtOnThisDevice: Boolean
        ): NeedSignCertificateRequestFragment {
            return NeedSignCertificateRequestFragment().apply {
                // Both values must be present, since each delegate throws when its value is
                // absent.
                arguments = bundleOf(
                        ARG_DSS_UNSIGNED_REQUEST to request,
                        ARG_IS_ANY_ACTIVE_CRT_ON_THIS_DEVICE to isAnyActiveCrtOnThisDevice
                )
            }
        }
    }
}
