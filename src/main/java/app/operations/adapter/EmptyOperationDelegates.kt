/*
 * Builds an adapter delegate that claims only EmptyOperationItem entries and renders them from
 * EmptyOperationItemBinding. Three private function objects supply the inflater, the binding
 * inflation and an empty setup. No data is ever bound to this row.
 */
package app.operations.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import ui.binding.EmptyOperationItemBinding
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

fun createEmptyOperationDelegate(): AdapterDelegate<List<ListItem>> {
  return adapterDelegateViewBinding<EmptyOperationItem, ListItem, EmptyOperationItemBinding>(
    EmptyOperationViewInflater,
    { item, _, _ -> item is EmptyOperationItem },
    block = EmptyOperationDelegateSetup,
    layoutInflater = LayoutInflaterProvider
  )
}

private object LayoutInflaterProvider: (ViewGroup) -> LayoutInflater {
  override fun invoke(parent: ViewGroup): LayoutInflater {
    return LayoutInflater.from(parent.context)
  }
}

private object EmptyOperationViewInflater: (LayoutInflater, ViewGroup) -> EmptyOperationItemBinding {

  override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): EmptyOperationItemBinding {
    // attachToRoot is false because the RecyclerView attaches the item view itself.
    return EmptyOperationItemBinding.inflate(layoutInflater, root, false)
  }
}

/**
 * Setup does nothing because the layout has no per-item content.
 */
private object EmptyOperationDelegateSetup :
  (AdapterDelegateViewBindingViewHolder<EmptyOperationItem, EmptyOperationItemBinding>) -> Unit {
  override fun invoke(adapterDelegateViewBinding: AdapterDelegateViewBindingViewHolder<EmptyOperationItem, EmptyOperationItemBinding>) {
    // The empty state layout is static, nothing to bind
  }
}
