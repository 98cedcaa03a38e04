package app.ui.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import m8.F
import m8.G
import m8.I
import ui.binding.DialogListPickerItemBinding

/**
 * Matches only list elements that are ListPickerItem; a row click passes its bound item to
 * onClick.
 */
fun adapterDelegate(onClick: (ListPickerItem) -> Unit): l8.c_2<List<Any>> {
    // Binds each row: click reports the item, bind shows its display name
    val block: m8.a_2<ListPickerItem, DialogListPickerItemBinding>.() -> Unit = {
        G().root.setOnClickListener { onClick(I()) }

        F {
            G().itemText.text = I().displayName
        }
    }
    return m8.b_2(
        { layoutInflater: LayoutInflater, root: ViewGroup ->
            DialogListPickerItemBinding.inflate(layoutInflater, root, false)
        },
        { item: Any?, _: List<Any>, _: Int -> item is ListPickerItem },
        block,
        { parent: ViewGroup ->
            LayoutInflater.from(parent.context)
        }
    )
}
