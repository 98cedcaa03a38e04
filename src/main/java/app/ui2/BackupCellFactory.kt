package app.ui2

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/**
 * Compares list rows: the same row by its id, the same content by equality.
 */
object BackupCellFactory : DiffUtil.ItemCallback<ListItem>() {
    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem.itemId == newItem.itemId

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem == newItem
}
