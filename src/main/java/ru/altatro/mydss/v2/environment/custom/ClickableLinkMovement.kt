/*
 * Turns touches on a TextView into pressing and clicking of ClickableLinkSpan links. A touch down
 * records the span under the finger, marks it pressed and selects its text. Moving off that span,
 * or any action other than down, move and up, releases it. Lifting the finger on the same span
 * clicks it. The recorded span is the only state the touch steps and release share, and every
 * event ends by invalidating the view so the span redraws in its new color.
 */
package ru.altatro.mydss.v2.environment.custom

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Link movement that marks the touched [ClickableLinkSpan] pressed from touch down until the touch
 * ends, and clicks it when the touch ends on it.
 */
class ClickableLinkMovement private constructor() : LinkMovementMethod() {

    private var pressedSpan: ClickableLinkSpan? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressedSpan = findSpan(widget, buffer, event)?.also {
                    it.isPressed = true
                    Selection.setSelection(buffer, buffer.getSpanStart(it), buffer.getSpanEnd(it))
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressedSpan != null && findSpan(widget, buffer, event) != pressedSpan) release(buffer)
            }
            MotionEvent.ACTION_UP -> {
                val span = pressedSpan
                release(buffer)
                // span is read before release clears pressedSpan; a span already released by a
                // move off it is null here, so returning onto it and lifting does not click.
                if (span != null && findSpan(widget, buffer, event) == span) span.onClick(widget)
            }
            else -> release(buffer)
        }
        widget.invalidate()
        return true
    }

    private fun release(buffer: Spannable) {
        pressedSpan?.isPressed = false
        pressedSpan = null
        Selection.removeSelection(buffer)
    }

    private fun findSpan(widget: TextView, buffer: Spannable, event: MotionEvent): ClickableLinkSpan? {
        // Maps the touch into layout coordinates, e.g. x 100 with total left padding 16 and
        // scrollX 0 gives 84.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return null
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        return buffer.getSpans(offset, offset, ClickableLinkSpan::class.java).firstOrNull()
    }

    companion object {
        /**
         * One instance serves every TextView, so pressedSpan is shared by all of them.
         */
        private val movement by lazy { ClickableLinkMovement() }

        fun getInstance(): ClickableLinkMovement = movement
    }
}
