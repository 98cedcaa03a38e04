package app.operations.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import ui.binding.EmptyOperationItemBinding
import app.ui2.ListItem
import l8.c_2
import m8.a_2
import m8.b_2

/**
 * The predicate matches only EmptyOperationItem entries and ignores its other two arguments.
 */
fun createEmptyOperationDelegate(): c_2<List<ListItem>> {
  return b_2(
    EmptyOperationViewInflater,
    { item, _, _ -> item is EmptyOperationItem },
    EmptyOperationDelegateSetup,
    LayoutInflaterProvider
  )
}

private object LayoutInflaterProvider: (ViewGroup) -> LayoutInflater {
  override fun invoke(parent: ViewGroup): LayoutInflater {
    return LayoutInflater.from(parent.context)
  }
}

private object EmptyOperationViewInflater: (LayoutInflater, ViewGroup) -> EmptyOperationItemBinding {

  override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): EmptyOperationItemBinding {
    // Passing false keeps the view out of root here, so the parent attaches it later.
    return EmptyOperationItemBinding.inflate(layoutInflater, root, false)
  }
}

private object EmptyOperationDelegateSetup :
  (a_2<EmptyOperationItem, EmptyOperationItemBinding>) -> Unit {
  override fun invoke(adapterDelegateViewBinding: a_2<EmptyOperationItem, EmptyOperationItemBinding>) {
    // The empty state layout is static, nothing to bind
  }
}
