package app.items

import android.view.LayoutInflater
import app.deeplink.BellaTor
import l8.c_2
import m8.b_2
import ui.binding.ChooseButtonItemBinding

/**
 * Claims only CloudServiceItem entries of the mixed List<Any>.
 */
fun cloudItemDelegate(onClick: (BellaTor) -> Unit): c_2<List<Any>> =
    b_2<CloudServiceItem, Any, ChooseButtonItemBinding>(
        { layoutInflater, root -> ChooseButtonItemBinding.inflate(layoutInflater, root, false) },
        { item, _, _ -> item is CloudServiceItem },
        {
            // Change and text clicks both report the same BellaTor.
            G().chooseButton.setOnChangeClick {
                onClick(I().dss)
            }
            G().chooseButton.setOnTextClick {
                onClick(I().dss)
            }

            F {
                G().chooseButton.setDescription(I().description)
                // A null name shows as empty choose text.
                G().chooseButton.setChooseText(I().dss.name.orEmpty())
            }
        },
        { parent -> LayoutInflater.from(parent.context) },
    )
