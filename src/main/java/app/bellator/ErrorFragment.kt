/*
 * Shows an error screen built from a DssErrorInfo and a link that newInstance stores in the
 * fragment arguments. When the view is created, bindStatus picks a title, a description and an
 * icon from the error's flags, then calls bindLinkText to show or hide the link row. A non-blank
 * link becomes a clickable span whose handler, ErrorLinkSpan, reads the link back from the
 * fragment and opens it. Both values come from the arguments bundle, so the fragment must carry
 * both keys before its view is bound.
 */
package app.bellator

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.stripUrlScheme
import app.certificates.openLink
import app.ui.ThemeAttributes
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.environment.custom.ClickableLinkMovement
import ru.altatro.mydss.v2.environment.custom.ClickableLinkSpan
import ru.altatro.mydss.v2.environment.custom.DssErrorInfo
import ui.binding.ErrorFragmentBinding

class ErrorFragment : BaseFragment<ErrorFragmentBinding>(R.layout.fragment_error) {

    // Read from the fragment arguments; a missing value fails on the cast
    private val error: DssErrorInfo by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_ERROR)
        // A value of another type under this key throws with the key in the message. A null value
        // falls through to the cast, which throws because the type is non-null.
        if (value != null && value !is DssErrorInfo) {
            throw ClassCastException("Property $ARG_DSS_ERROR has different class type")
        }
        value as DssErrorInfo
    }
    /**
     * Same rule as error, but the value must be a String. An empty string passes and later hides
     * the link row.
     */
    private val link: String by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_LINK)
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_DSS_LINK has different class type")
        }
        value as String
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ErrorFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindStatus()
    }

    /**
     * The flags are checked in order, so if both isNetworkType14 and isNetworkType18 are true, the
     * first branch wins. Any other error puts its message into the generic description and shows
     * the error icon.
     */
    private fun bindStatus() {
        val code = error

        // Declared without values. Every branch of the when below assigns all three, which Kotlin
        // requires before they are used.
        @StringRes val titleRes: Int
        val header: String
        @DrawableRes val icRes: Int

        when {
            code.isNetworkType14 -> {
                titleRes = R.string.error_user_not_found
                header = getString(R.string.error_user_not_found_description)
                icRes = R.drawable.ic_status_declined
            }
            code.isNetworkType18 -> {
                titleRes = R.string.error_user_blocked
                header = getString(R.string.error_user_blocked_description)
                icRes = R.drawable.ic_status_declined
            }
            else -> {
                titleRes = R.string.status_check_error
                // code.message fills the format argument of error_status_description.
                header = getString(R.string.error_status_description, code.message)
                icRes = R.drawable.ic_status_error
            }
        }

        with(binding) {
            ivStatus.setImageResource(icRes)
            tvTitle2.text = getString(titleRes)
            tvDesc.text = header
        }

        bindLinkText()
    }

    private fun bindLinkText() {
        val tvLink = binding.tvLink
        val link = link

        // Blank means empty or only whitespace: "  " hides the row, and the early return below
        // leaves tvLink's text unchanged.
        tvLink.isVisible = link.isNotBlank()

        if (link.isBlank()) return

        // The text shows the link after stripUrlScheme, but a click opens the full stored link.
        val format = getString(R.string.more_on_site, stripUrlScheme(link))
        // The normal color comes from colorPrimary in a different package's R, and the pressed
        // color from button_disabled_alpha70. Both are handed to ClickableLinkSpan.
        val color = ThemeAttributes.resolveColor(requireContext(), ru.alrotia.JCSP.R.attr.colorPrimary)
        val colorPressed = ThemeAttributes.resolveColor(requireContext(), R.attr.button_disabled_alpha70)

        if (!format.contains(format) || format.isEmpty()) {
            tvLink.text = format
            return
        }

        val builder = SpannableStringBuilder(format)
        val start = format.indexOf(format)
        val end = start + format.length

        builder.setSpan(ErrorLinkSpan(color, colorPressed, isUnderlined = false, fragment = this), start, end, 0)
        // A transparent highlight keeps the TextView from drawing its selection color behind the
        // tapped text. A movement method is set because a TextView passes no touches to spans
        // without one.
        tvLink.highlightColor = Color.TRANSPARENT
        tvLink.movementMethod = ClickableLinkMovement.getInstance()
        tvLink.text = builder
    }

    /**
     * Holds the fragment rather than the link text, so the link is read from the arguments at
     * click time. requireContext throws if the fragment is no longer attached.
     */
    private class ErrorLinkSpan(
        color: Int,
        colorPressed: Int,
        isUnderlined: Boolean,
        private val fragment: ErrorFragment
    ) : ClickableLinkSpan(color, colorPressed, isUnderlined) {

        override fun onClick(view: View) {
            val context = fragment.requireContext()
            val link = fragment.link
            context.openLink(link)
        }
    }

    companion object {

        private const val ARG_DSS_ERROR = "arg_dss_error"
        private const val ARG_DSS_LINK = "arg_dss_link"

        val TAG = "ErrorFragment"

        /**
         * Stores both values under the keys that the properties read back. bundleOf throws
         * IllegalArgumentException if DssErrorInfo is not a type a Bundle can hold.
         */
        fun newInstance(
            error: DssErrorInfo,
            link: String
        ): ErrorFragment {
            return ErrorFragment().apply {
                arguments = bundleOf(
                    ARG_DSS_ERROR to error,
                    ARG_DSS_LINK to link
                )
            }
        }

    }
}
