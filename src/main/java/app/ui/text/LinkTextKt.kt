package app.ui.text

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.certificates.isNotNullOrBlank
import app.certificates.openLink
import app.certificates.stripUrlScheme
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
        val stripLink = stripUrlScheme(link)
        val text = getString(R.string.more_on_site, stripLink)
        val colorPrimary = ThemeAttributes.resolveColor(
            requireContext(), ru.alrotia.JCSP.R.attr.colorPrimary
        )
        val disabled_alpha = ThemeAttributes.resolveColor(
            requireContext(), R.attr.button_disabled_alpha70
        )
        if (tvLink == null) return
        // Only the site part of the text serves as the clickable link
        val contains = text.contains(stripLink)
        if (!contains || text.isEmpty() || stripLink.isEmpty()) {
            tvLink.text = text
        } else {
            val span = SpannableStringBuilder(text)
            val firstIndex = text.indexOf(stripLink)
            val lastIndex = firstIndex + stripLink.length
            // The span covers the site shown in the text. A click opens the original link with
            // its protocol, not the stripped form shown on screen.
            span.setSpan(
                object : ClickableLinkSpan(colorPrimary, disabled_alpha, false) {
                    override fun onClick(view: View) {
                        requireContext().openLink(link)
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
