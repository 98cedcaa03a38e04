/*
 * Takes the LayoutInflater from the parent view's context, so rows inflate with that context's
 * theme and resources.
 */
package app.certificates3

import android.view.LayoutInflater
import android.view.ViewGroup

object CannotCreateInflaterFactory: (ViewGroup) -> LayoutInflater {
    override fun invoke(parent: ViewGroup): LayoutInflater {
        return LayoutInflater.from(parent.context)
    }
}
