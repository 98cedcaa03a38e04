/*
 * Resolves theme attributes from a context: one reads a color through styled attributes with
 * Color.BLUE as fallback, the other returns raw TypedValue data.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.res.use

/**
 * Класс-обертка для получения кастомных цветов из темы.
 */
object ThemeAttributes {

    fun resolveColor(context: Context, @AttrRes attrResId: Int) =
        context.obtainStyledAttributes(null, intArrayOf(attrResId)).use {
            it.getColor(0, Color.BLUE)
        }

    fun resolveAttrData(context: Context, @AttrRes attrResColor: Int): Int {
        val typedValue = TypedValue()
        // Because resolveRefs is false, an attribute pointing at a resource yields that
        // reference's id in data, not the final value.
        context.theme.resolveAttribute(attrResColor, typedValue, false)
        return typedValue.data
    }
}
