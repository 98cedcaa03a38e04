/*
 * Supplies a LayoutInflater from the parent view's context for history rows.
 */
package app.details

import android.view.LayoutInflater
import android.view.ViewGroup

object HistoryInflaterFromParent : (ViewGroup) -> LayoutInflater {
  override fun invoke(parent: ViewGroup): LayoutInflater {
    return LayoutInflater.from(parent.context)
  }
}
