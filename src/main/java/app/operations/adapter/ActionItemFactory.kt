package app.operations.adapter

import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.ItemBackupBinding

/** The reminder row in an account's list that asks to back the account up; it can be closed. */
data class ActionItem(override val itemId: String = "ActionItem") : ListItem

object ActionItemFactory {
    fun createActionItemDelegate(
        onRenewedClicked: () -> Unit,
        onCloseRemindClick: () -> Unit,
    ): AdapterDelegate<List<ListItem>> = adapterDelegateViewBinding<ActionItem, ListItem, ItemBackupBinding>(
        { layoutInflater, root -> ItemBackupBinding.inflate(layoutInflater, root, false) }
    ) {
        binding.tvCreate.setOnClickListener { onRenewedClicked() }
        binding.ivClose.setOnClickListener { onCloseRemindClick() }
    }
}
