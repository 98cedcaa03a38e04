package app.details

import android.view.LayoutInflater
import app.ui2.ListItem
import l8.c_2
import m8.b_2
import ui.binding.HistoryItemBinding

fun createDssDetailsInfoDelegate() : c_2<List<ListItem>> {
    return b_2<DssDetailsInfoItem, ListItem, HistoryItemBinding>(
        { layoutInflater, root -> HistoryItemBinding.inflate(layoutInflater,root,false) },
        { items, _, _ -> items is DssDetailsInfoItem },
        {
            F {
                G().apply {
                    // Both fields are assigned every time, including null values.
                    title.text = I().title
                    recentOperations.text = I().description
                }
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
}
