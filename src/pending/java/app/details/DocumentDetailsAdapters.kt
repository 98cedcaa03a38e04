package app.details

import android.view.LayoutInflater
import app.ui2.ListItem
import l8.c_2
import m8.b_2
import ui.binding.ItemSyviDorDocumentBinding

fun createDocumentDetailsDelegate(onClick: (DssDocumentDetailsItem) -> Unit) : c_2<List<ListItem>> {
    return b_2<DssDocumentDetailsItem, ListItem, ItemSyviDorDocumentBinding>(
        { layoutInflater, root -> ItemSyviDorDocumentBinding.inflate(layoutInflater,root,false) },
        { items, _, _ -> items is DssDocumentDetailsItem },
        {
            G().let { vb ->
                vb.root.setOnClickListener { onClick(I()) }
            }

            F {
                G().apply {
                    // The title shows originalContantName, not contentName.
                    tvTitle.text = I().originalContantName
                }
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
}
