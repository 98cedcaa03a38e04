/*
 * Empty setup block for the empty-history delegate. That row shows fixed content, so its holder
 * needs no click handler or data binding.
 */
package app.details

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import ui.binding.EmptySyviDorItemBinding

internal object NoOpDelegateConfig :
  (AdapterDelegateViewBindingViewHolder<EmptySyviDor, EmptySyviDorItemBinding>) -> Unit {

  override fun invoke(holder: AdapterDelegateViewBindingViewHolder<EmptySyviDor, EmptySyviDorItemBinding>) {
    // Nothing to bind
  }
}
