package app.certificates

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** Shows the text, or the fallback's when the text is blank. */
fun TextView.setSubtitle(text: String?, fallback: () -> String) {
    this.text = if (text.isNullOrBlank()) fallback() else text
}

fun TextView.setDrawableLeft(drawableRes: Int) = setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0)

/** Puts the given drawable (none when null) at the start of the text in place of the one there. */
fun TextView.clearDrawableLeft(drawable: Drawable?) = setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

fun TextView.setTextStyle(styleRes: Int) = TextViewCompat.setTextAppearance(this, styleRes)
