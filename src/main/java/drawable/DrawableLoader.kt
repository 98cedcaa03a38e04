package drawable

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/**
 * Loads a drawable resource, vector drawables included, for the context's theme.
 */
object DrawableLoader {
    @JvmStatic
    fun getDrawable(context: Context, drawable: Int): Drawable? = AppCompatResources.getDrawable(context, drawable)
}
