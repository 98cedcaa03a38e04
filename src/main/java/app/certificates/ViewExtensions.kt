package app.certificates

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

/**
 * View helpers called as extensions by the custom views.
 */
fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun TextView.setTextAppearanceCompat(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

fun getCompatColor(view: View, @ColorRes color: Int): Int = ContextCompat.getColor(view.context, color)

fun View.show() = ViewUtils.show(this)

fun View.hide() = ViewUtils.hide(this)

/** Density pixels of this many dp. */
fun Int.dp(): Int = ViewUtils.dpToPx(this)

/** Hides a progress indicator. */
fun View.hideProgress() = hide()

fun View.gone() = hide()

fun View.visible() = show()
