package app.ui.text

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.certificates.isNotNullOrBlank
import app.certificates.ContextUtils
import app.certificates.cutProtocol
import app.ui.ThemeAttributes
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.environment.custom.ClickableLinkMovement
import ru.altatro.mydss.v2.environment.custom.ClickableLinkSpan

/**
 * Does nothing for a null or blank link. Both colors are resolved before the tvLink null check, so
 * requireContext() must succeed even when tvLink is null.
 */
fun Fragment.setLinkText(link: String?, tvLink: TextView?) {
    if (link.isNotNullOrBlank()) {
        val stripLink = cutProtocol(link)
        val text = getString(R.string.more_on_site, stripLink)
        val colorPrimary = ThemeAttributes.resolveColor(
            requireContext(), ru.alrotia.JCSP.R.attr.colorPrimary
        )
        val disabled_alpha = ThemeAttributes.resolveColor(
            requireContext(), R.attr.button_disabled_alpha70
        )
        if (tvLink == null) return
        // The whole text serves as the clickable link
        val contains = text.contains(text)
        if (!contains || text.isEmpty() || text.isEmpty()) {
            tvLink.text = text
        } else {
            val span = SpannableStringBuilder(text)
            val firstIndex = text.indexOf(text)
            val lastIndex = firstIndex + text.length
            // The span runs from index 0 to the end of the formatted text. A click opens the
            // original link with its protocol, not the stripped form shown on screen.
            span.setSpan(
                object : ClickableLinkSpan(colorPrimary, disabled_alpha, false) {
                    override fun onClick(view: View) {
                        ContextUtils.openLink(requireContext(), link)
                    }
                }, firstIndex, lastIndex, 0
            )
            // A transparent highlight keeps a pressed link from drawing a colored selection
            // background.
            tvLink.highlightColor = Color.TRANSPARENT
            tvLink.movementMethod = ClickableLinkMovement.getInstance()
            tvLink.text = span
        }
    }
}
