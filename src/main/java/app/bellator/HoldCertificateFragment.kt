/*
 * Shows a held certificate's screen for a user: a clickable "more on site" link and an optional
 * banner about the user profile expiring soon. The factory stores only the user item, which a
 * delegated property reads back with a type check. onViewCreated renders the link and then the
 * banner; the two steps touch different views and do not depend on each other. The banner's data
 * and the profile renewal come from the parent DssUserInfoFragment's viewModel, so without that
 * parent the banner stays hidden.
 */
package app.bellator

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.stripUrlScheme
import app.certificates.gone
import app.certificates.openLink
import app.certificates.visible
import app.deeplink.DssScreen
import app.lantavel.DssUserItem
import app.navigation.navigateSafe
import app.scan.ChooseMethodScreen
import app.ui.ThemeAttributes
import app.ui.text.DssUserInfoFragment
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.environment.custom.ClickableLinkMovement
import ru.altatro.mydss.v2.environment.custom.ClickableLinkSpan
import ui.binding.CertificateHoldBinding

class HoldCertificateFragment : BaseFragment<CertificateHoldBinding>(R.layout.fragment_certificate_hold) {

    companion object {
        private val TAG = "HoldCertificateFragment"

        fun getTag(): String = TAG

        /**
         * The key must match the one the dssUserItem property reads.
         */
        fun createNewFragmentInstance(
            dssUserItem: DssUserItem,
        ): HoldCertificateFragment {
            val fragment = HoldCertificateFragment()
            fragment.arguments =
                bundleOf(
                    "arg_dss_user" to dssUserItem,
                )
            return fragment
        }
    }

    // Аргумент фрагмента читается с проверкой типа
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val key = "arg_dss_user"
        // A missing bundle or key gives null, and the final cast then fails with an exception.
        val value = thisRef.arguments?.get(key)
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $key has different class type")
        }
        value as DssUserItem
    }
    /**
     * Null outside a DssUserInfoFragment parent; all uses go through ?. and are skipped in that
     * case.
     */
    private val parentHost by lazy { (parentFragment as? DssUserInfoFragment)?.viewModel }

    // region UI
    private fun renderHoldState() = binding.apply {
        // The banner is hidden first and shown only when an expiry date exists.
        llUserWillExpire.gone()
        parentHost?.getExpiringSoonDate()?.let { willExpireDate ->
            llUserWillExpire.visible()
            tvUserDesc.text = parentHost?.formatExpiration(requireContext(), willExpireDate)

            // Only an explicit true offers releasing a new user; otherwise the button renews the
            // profile.
            if (dssUserItem.info?.canReleaseNewUser == true) {
                btnReleaseUser.text = getString(R.string.release_new_user)
                btnReleaseUser.setOnClickListener { onReleaseNewUserClick(it) }
            } else {
                btnReleaseUser.text = getString(R.string.renew_profile)
                btnReleaseUser.setOnClickListener { onRenewProfileClick(it) }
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

    private fun renderMoreLink() = binding.btnReleaseCertificate.apply {
        // The elvis chain falls through only on null, so a blank moreInfoLink hides the link even
        // when site is set: with moreInfoLink " " and site "x", link is " " and the view is
        // hidden.
        val link = dssUserItem.info?.moreInfoLink
            ?: dssUserItem.info?.site
            ?: ""

        visibility = if (link.isNotBlank()) View.VISIBLE else View.GONE
        if (link.isNotBlank())  {
            // The scheme is stripped only from the displayed text; the click handler opens the
            // full link.
            val linkString = getString(R.string.more_on_site, stripUrlScheme(link))
            // The normal and pressed colors are resolved from theme attributes and passed to the
            // span.
            val linkColorNormal = ThemeAttributes.resolveColor(requireContext(), ru.alrotia.JCSP.R.attr.colorPrimary)
            val linkColorPressed = ThemeAttributes.resolveColor(requireContext(), R.attr.button_disabled_alpha70)

            // Кликабельной ссылкой делается вся строка
            if (linkString.contains(linkString) && linkString.isNotEmpty() && linkString.isNotEmpty()) {
                val linkSpannableString = SpannableStringBuilder(linkString)
                // The search is for the string itself, so start is 0 and end is its length, which
                // makes the whole text clickable.
                val start = linkString.indexOf(linkString)
                val end = start + linkString.length
                linkSpannableString.setSpan(object : ClickableLinkSpan(linkColorNormal, linkColorPressed, false) {
                    override fun onClick(view: View) {
                        // The unmodified link, scheme included, is opened.
                        requireContext().openLink(link)
                    }
                }, start, end, 0)

                // Suppresses the TextView's tap highlight so that only the span's own colors show.
                highlightColor = Color.TRANSPARENT
                // Without a link movement method the TextView does not send touches to the
                // clickable span.
                movementMethod = ClickableLinkMovement.getInstance()
                text = linkSpannableString
            } else {
                text = linkString
            }
        }
    }
    // endregion

    // region Lifecycle
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CertificateHoldBinding =
        CertificateHoldBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        renderMoreLink()

        renderHoldState()
    }
    // endregion

}
