package app.items

import android.view.LayoutInflater
import l8.c_2
import m8.b_2
import ru.altatro.mydss.v2.R
import ui.binding.ChooseBackupButtonItemBinding

/**
 * Claims only BackupItem entries of the mixed List<Any>.
 */
fun backupItemDelegate(
    onClickItem: () -> Unit,
    onClickDeleteItem: () -> Unit,
): c_2<List<Any>> = b_2<BackupItem, Any, ChooseBackupButtonItemBinding>(
    { layoutInflater, root -> ChooseBackupButtonItemBinding.inflate(layoutInflater, root, false) },
    { item, _, _ -> item is BackupItem },
    {
        // Set outside F, so delete clicks call onClickDeleteItem whatever clickableItem is.
        G().button.setOnChangeClick {
            onClickDeleteItem()
        }

        F {
            G().button.setDescription(I().description)
            G().button.setChooseText(I().chooseText)
            // A non-clickable item ignores text clicks and shows the edit icon instead
            if (!I().clickableItem) {
                G().button.setOnTextClick { }
                G().button.setEditIconVisibility(true)
                G().button.setTextAppearanceCompat(R.style.AndroidBody)
            } else {
                G().button.setOnTextClick {
                    onClickItem()
                }
                G().button.setEditIconVisibility(false)
            }
        }
    },
    { parent -> LayoutInflater.from(parent.context) },
)
