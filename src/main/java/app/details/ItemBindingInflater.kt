/*
 * Inflates the empty-history row binding with the parent's layout params, leaving attachment to
 * RecyclerView.
 */
package app.details

import android.view.LayoutInflater
import android.view.ViewGroup
import ui.binding.EmptySyviDorItemBinding

internal object ItemBindingInflater :
  (LayoutInflater, ViewGroup) -> EmptySyviDorItemBinding {

  override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): EmptySyviDorItemBinding {
    return EmptySyviDorItemBinding.inflate(layoutInflater, root, false)
  }
}
