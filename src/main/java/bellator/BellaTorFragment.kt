/*
 * Shows a details screen for the service in the RegistrationData passed through the fragment
 * arguments: title, description, logo and an optional tappable "more on site" link. The argument
 * is written by newInstance and read lazily, the first time the views are set up. Tapping continue
 * compares the service URL, after normalizeUrl, with the users kept by SyraVoManager. It then
 * opens either the existing-user screen or the credentials step, while the back icon calls
 * clearRequests. The link is drawn with LinkSpan, which opens the full URL using the fragment's
 * context.
 */
package bellator

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.ui2.BaseFragment
import ui.binding.FragmentBellaTorBinding
import app.deeplink.BellaTor
import app.deeplink.RegistrationData
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.Credentials
import ru.altatro.mydss.v2.environment.custom.ClickableLinkMovement
import ru.altatro.mydss.v2.environment.custom.ClickableLinkSpan
import app.scan.DssUserExistScreen
import app.ui.ThemeAttributes
import app.certificates.LazyValueProperty
import app.certificates.stripUrlScheme
import app.certificates.load
import app.certificates.normalizeUrl
import app.certificates.openLink

class BellaTorFragment : BaseFragment<FragmentBellaTorBinding>(R.layout.fragment_dss_info) {

    // Read from the fragment arguments, failing when the stored value has another type
    private val registrationData: RegistrationData by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_REGISTRATION_DATA)
        if (value != null && value !is RegistrationData) {
            throw ClassCastException("Property $ARG_REGISTRATION_DATA has different class type")
        }
        value as RegistrationData
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentBellaTorBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs before showLinkText, and its first read of registrationData resolves the
        // lazy value that both use.
        setupViews()
        showLinkText()
    }

    /**
     * find returns the first stored user whose normalized service URL equals the registration's
     * normalized URL, or null when none does.
     */
    private fun findUserByUrl(dss: BellaTor?): DSSUser? = SyraVoManager.listStorage()
        .find { it.serviceUrl.normalizeUrl() == dss?.serviceUrl?.normalizeUrl() }

    private fun showLinkText() = with(registrationData) {
        // A null dss or link becomes an empty string, so the link block is skipped and tvLink
        // keeps whatever the layout gave it.
        val link = dss?.link ?: ""
        if (link.isNotBlank()) {
            // The visible text drops the URL scheme through stripUrlScheme, while LinkSpan still
            // gets the full link to open.
            val text = getString(R.string.more_on_site, stripUrlScheme(link))
            val spannableBuilder = SpannableStringBuilder(text)
            val linkColor = ThemeAttributes.resolveColor(requireContext(), ru.alrotia.JCSP.R.attr.colorPrimary)
            // This second color is handed to the span for its pressed state.
            val pressedLinkColor = ThemeAttributes.resolveColor(requireContext(), R.attr.button_disabled_alpha70)
            with(binding) {
                with(spannableBuilder) {
                    // The whole text acts as the link
                    if (text.contains(text) && text.isNotEmpty()) {

                        // The text searched within itself gives index 0, so a 20-character text is
                        // spanned from 0 to 20.
                        val startIndex = text.indexOf(text)
                        val endIndex = startIndex + text.length

                        this.setSpan(
                            LinkSpan(
                                linkColor,
                                pressedLinkColor,
                                false,
                                this@BellaTorFragment,
                                link
                            ),
                            startIndex,
                            endIndex,
                            0
                        )

                        tvLink.apply {
                            // A transparent highlight keeps the default tap tint off the linked
                            // text.
                            highlightColor = Color.TRANSPARENT
                            setMovementMethod(ClickableLinkMovement.getInstance())
                            setText(spannableBuilder)
                        }
                    } else {
                        tvLink.text = text
                    }
                }
            }
        }
    }

    private fun setupViews() = with(binding) {
        toolbar.setNavigationOnClickListener { onNavigationClick() }
        btnSelect.setOnClickListener { onContinueClick() }
        tvTitle.text = registrationData.dss?.title
        tvDesc.text = registrationData.dss?.description
        ivLogo.load(registrationData.dss?.logo)
    }

    private fun onNavigationClick() = clearRequests()

    /**
     * If a stored user already serves the same URL, navigation goes to DssUserExistScreen with
     * that user, otherwise to Credentials with the registration data.
     */
    private fun onContinueClick() = findUserByUrl(registrationData.dss)?.let { user ->
        stateModel.navigateTo(DssUserExistScreen(registrationData, user))
    } ?: run {
        stateModel.navigateTo(Credentials(registrationData))
    }

    companion object Factory {
        private const val ARG_REGISTRATION_DATA = "arg_registration_data"

        /**
         * Stores the registration data under the key that registrationData later reads back.
         */
        fun newInstance(registrationData: RegistrationData) = BellaTorFragment().apply {
            arguments = bundleOf(ARG_REGISTRATION_DATA to registrationData)
        }
    }

    class LinkSpan(
        color: Int,
        pressedColor: Int,
        underline: Boolean,
        private val fragment: BellaTorFragment,
        private val url: String
    ) :
        ClickableLinkSpan(color, pressedColor, underline) {

        override fun onClick(widget: View) {
            // The context is taken only when the span is clicked, and requireContext throws if the
            // fragment is no longer attached.
            val context = fragment.requireContext()
            context.openLink(url)
        }
    }
}
