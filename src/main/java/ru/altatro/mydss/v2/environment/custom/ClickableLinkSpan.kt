package ru.altatro.mydss.v2.environment.custom

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A link inside a text: drawn in [normalColor] without underline, in [pressedColor] while
 * [ClickableLinkMovement] holds it pressed.
 */
abstract class ClickableLinkSpan(
    private val normalColor: Int,
    private val pressedColor: Int,
    var isPressed: Boolean,
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = if (isPressed) pressedColor else normalColor
        ds.isUnderlineText = false
    }
}
