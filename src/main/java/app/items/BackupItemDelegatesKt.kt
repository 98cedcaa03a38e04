/*
 * Builds a view-binding adapter delegate that draws BackupItem rows as a choose button. The delete
 * handler is wired once when the view holder is created. Texts, text-click handler, edit icon and
 * text appearance are reapplied on every bind from the item's clickableItem flag.
 */
package app.items

import android.view.LayoutInflater
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.altatro.mydss.v2.R
import ui.binding.ChooseBackupButtonItemBinding

fun backupItemDelegate(
    onClickItem: () -> Unit,
    onClickDeleteItem: () -> Unit,
): AdapterDelegate<List<Any>> = adapterDelegateViewBinding<BackupItem, Any, ChooseBackupButtonItemBinding>(
    viewBinding = { layoutInflater, root -> ChooseBackupButtonItemBinding.inflate(layoutInflater, root, false) },
    on = { item, _, _ -> item is BackupItem },
    block = {
        binding.button.onChangeClick = {
            onClickDeleteItem()
        }
        val defaultTextAppearance = binding.button.textAppearanceCompat

        bind {
            binding.button.description = item.description
            binding.button.chooseText = item.chooseText
            // A non-clickable item ignores text clicks and shows the edit icon instead
            if (!item.clickableItem) {
                // An empty lambda replaces any earlier handler, so a recycled holder stops calling
                // onClickItem.
                binding.button.onTextClick = { }
                binding.button.editIconVisibility = true
                binding.button.textAppearanceCompat = R.style.AndroidBody
            } else {
                binding.button.onTextClick = {
                    onClickItem()
                }
                binding.button.editIconVisibility = false
                // Restores the appearance captured when the holder was created, so a holder
                // recycled from a non-clickable row drops AndroidBody.
                binding.button.textAppearanceCompat = defaultTextAppearance
            }
        }
    },
    layoutInflater = { parent -> LayoutInflater.from(parent.context) },
)
