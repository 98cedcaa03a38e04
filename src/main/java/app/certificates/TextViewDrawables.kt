package app.certificates

import android.widget.TextView
import androidx.core.widget.TextViewCompat

/**
 * Compound drawables and text styles of text views.
 */
object TextViewDrawables {
    /** Puts the drawable at the start of the text; 0 clears it. */
    @JvmStatic
    fun setDrawableStart(textView: TextView, drawableRes: Int) =
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0)

    @JvmStatic
    fun setDrawable(textView: TextView, drawableRes: Int) = setDrawableStart(textView, drawableRes)

    @JvmStatic
    fun applyStyle(textView: TextView, styleRes: Int) = TextViewCompat.setTextAppearance(textView, styleRes)
}

/** The text style's appearance on this text. */
fun TextView.applyStyle(styleRes: Int) = TextViewDrawables.applyStyle(this, styleRes)

/** The text with the icon at its start. */
fun TextView.setDrawableStart(text: String, icon: android.graphics.drawable.Drawable?) {
    this.text = text
    setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
}
