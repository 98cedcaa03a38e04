package app.details

import android.graphics.Typeface
import android.view.LayoutInflater
import app.certificates.ViewUtils
import app.ui2.ListItem
import l8.c_2
import m8.b_2
import ui.binding.RecentOperationsHeaderBinding

fun createDetailsHeaderDelegate() : c_2<List<ListItem>> {
    return b_2<DetailsHeaderItem, ListItem, RecentOperationsHeaderBinding>(
        { layoutInflater, root -> RecentOperationsHeaderBinding.inflate(layoutInflater,root,false) },
        { items, _, _ -> items is DetailsHeaderItem },                       // Used to group items of the same adapter delegate
        {
            F {
                G().apply {
                    tvTitle.text = I().title

                    // Bold is applied on top of the current typeface, so its family is kept.
                    tvTitle.setTypeface(tvTitle.typeface, Typeface.BOLD)
                    // tvRecentOperations is shown on every bind of a header.
                    ViewUtils.show(tvRecentOperations)
                }
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
}
