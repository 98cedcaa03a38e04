/*
 * Shows one certificate's status for a user: either expired or invalid, or the number of days left
 * before it expires, plus an optional banner about the user profile expiring soon. The factory
 * puts the user item and certificate into the arguments bundle, and the delegated properties read
 * them back with a type check when first used. onViewCreated attaches the renew button listener
 * and then renders, and rendering decides whether that button is shown. Navigation goes through
 * navController, and profile renewal and expiry data come from the parent DssUserInfoFragment's
 * viewModel; without that parent the banner stays hidden and renewing the profile does nothing.
 */
package app.bellator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.getDisplayName
import app.certificates.getPluralString
import app.certificates.getDaysUntil
import app.certificates.gone
import app.certificates.visible
import app.deeplink.DssScreen
import app.lantavel.DssUserItem
import app.navigation.navigateSafe
import app.scan.ChooseMethodScreen
import app.scan.OpenRenewAction
import app.ui.DeviceInfo
import app.ui.text.DssUserInfoFragment
import app.ui2.BaseFragment
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.altatro.mydss.v2.R
import ui.binding.CertificateExpireBinding

class CertificateExpireFragment : BaseFragment<CertificateExpireBinding>(R.layout.fragment_certificate_expire) {

    companion object {
        private val TAG = "ExpireCertificateFragment"

        fun getTag(): String = TAG

        /**
         * The bundle keys must match the ones the delegated properties read, or the lookup returns
         * null and the cast fails.
         */
        fun createNewFragmentInstance(
            dssUserItem: DssUserItem,
            certificate: DSSCertificate
        ): CertificateExpireFragment {
            val fragment = CertificateExpireFragment()
            fragment.arguments =
                bundleOf(
                    "arg_dss_user" to dssUserItem,
                    "arg_certificate" to certificate,
                )
            return fragment
        }
    }

    // Аргументы фрагмента читаются с проверкой типа
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val key = "arg_dss_user"
        // A missing bundle or key gives null here, so the cast below fails with an exception
        // instead of returning a value.
        val value = thisRef.arguments?.get(key)
        // A value of the wrong type fails here with a message that names the key, not at the bare
        // cast.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $key has different class type")
        }
        value as DssUserItem
    }
    private val certificate: DSSCertificate by LazyValueProperty { thisRef: Fragment ->
        val key = "arg_certificate"
        val value = thisRef.arguments?.get(key)
        if (value != null && value !is DSSCertificate) {
            throw ClassCastException("Property $key has different class type")
        }
        value as DSSCertificate
    }
    /**
     * Null when the parent fragment is not a DssUserInfoFragment, and every use goes through ?. so
     * that case only skips work.
     */
    private val parentHost by lazy { (parentFragment as? DssUserInfoFragment)?.viewModel }

    // region UI
    private fun renderCertificateState() = binding.apply {
        // This value is compared directly with certificate.notAfter to decide whether the
        // certificate has expired.
        val currentDateInSeconds = DeviceInfo.currentEpochSeconds()

        // Either condition leads to the expired branch: with notAfter 1000 and now 1200 the date
        // check alone is enough, and the not_valid state counts even before the date is reached.
        if (certificate.notAfter < currentDateInSeconds || certificate.state == DSSCertificate.State.not_valid) {
            statusImage.setImageResource(R.drawable.ic_status_certificate_expired)
            title2Text.text = getString(R.string.certificate_expired)
            descriptionText.text = getString(R.string.certificate_expired_hint)
            // The renew button shows only when the flag is explicitly false, so missing info or a
            // null flag hides it.
            createButton.visibility =
                if (dssUserItem.info?.certificateRenewalDisabled == false) View.VISIBLE else View.GONE
        } else {
            val days = certificate.notAfter.getDaysUntil()
            // The same days string goes into both the title and the description.
            val daysString = requireContext().getPluralString(R.plurals.days, days, R.string.today)

            statusImage.setImageResource(R.drawable.ic_status_certificate_will_expire)
            title2Text.text = getString(R.string.certificate_will_expire, daysString)
            // Hidden explicitly in this branch because renewal is offered only for an expired or
            // invalid certificate.
            createButton.visibility = View.GONE
            descriptionText.text = getString(
                R.string.certificate_will_expire_description,
                certificate.getDisplayName(requireContext()),
                daysString
            )
        }

        // Плашка о скором истечении срока действия пользователя
        userWillExpireLayout.gone()
        // The banner is hidden first and shown only when the parent reports a date, so each render
        // starts from a known state.
        parentHost?.getExpiringSoonDate()?.let { willExpireDate ->
            userWillExpireLayout.visible()
            userDescriptionText.text = parentHost?.formatExpiration(requireContext(), willExpireDate)

            // Only an explicit true offers a new user; null info falls through to renewing the
            // profile.
            if (dssUserItem.info?.canReleaseNewUser == true) {
                releaseUserText.text = getString(R.string.release_new_user)
                releaseUserText.setOnClickListener { onReleaseNewUserClick(it) }
            } else {
                releaseUserText.text = getString(R.string.renew_profile)
                releaseUserText.setOnClickListener { onRenewProfileClick(it) }
            }
        }
    }

    private fun onReleaseNewUserClick(v: View) {
        navController.navigateSafe(ChooseMethodScreen(DssScreen.MAIN_DSS))
    }

    private fun onRenewProfileClick(v: View) {
        // Does nothing when there is no parent viewModel.
        parentHost?.renewUser(dssUserItem)
    }

    private fun setupListeners() = binding.apply {
        createButton.setOnClickListener { v -> onRenewCertificateClick(v) }
    }

    private fun onRenewCertificateClick(v: View) {
        // The renew flow receives the same user item that the fragment was created with.
        navController.navigateSafe(OpenRenewAction(dssUserItem))
    }
    // endregion

    // region Lifecycle
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CertificateExpireBinding =
        CertificateExpireBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is set before rendering, and the visibility set during rendering decides
        // whether it can be reached.
        setupListeners()

        renderCertificateState()
    }
    // endregion

}
