/*
 * Builds a list adapter delegate that renders FileBackupItem entries of a ListItem list through
 * BackupItemBinding. The private function objects supply the inflater, the binding inflation and a
 * Glide placeholder for the logo. create captures the two click callbacks in onBind, which on
 * every bind resets the logo, info and date views before filling them.
 */
package app.backup

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.certificates.DateTimeUtils
import app.certificates.getLongDateTimeCommaFormatter
import app.certificates.load
import app.ui2.ListItem
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.altatro.mydss.v2.R
import ui.binding.BackupItemBinding

object BackupItemDelegate {

    private object BackupItemInflater : (ViewGroup) -> LayoutInflater {
        override fun invoke(parent: ViewGroup): LayoutInflater {
            return LayoutInflater.from(parent.context)
        }
    }

    private object BackupItemBindingInflater : (LayoutInflater, ViewGroup) -> BackupItemBinding {
        override fun invoke(inflater: LayoutInflater, container: ViewGroup): BackupItemBinding {
            // Passes attachToParent false because RecyclerView attaches item views itself.
            return BackupItemBinding.inflate(inflater, container, false)
        }
    }

    private object BackupItemImageLoader : (RequestBuilder<Drawable>) -> RequestBuilder<Drawable> {
        override fun invoke(requestBuilder: RequestBuilder<Drawable>): RequestBuilder<Drawable> {
            // Shows this placeholder while the logo loads. It is passed to the load extension.
            return requestBuilder.placeholder(R.drawable.temp_oval)
        }
    }

    fun create(onClick: (FileBackupItem) -> Unit, onDeleteClick: (FileBackupItem) -> Unit): AdapterDelegate<List<ListItem>> {
        // The adapterdelegates DSL runs this block when a holder is created, and the bind lambda
        // runs on each rebinding.
        fun onBind(holder: AdapterDelegateViewBindingViewHolder<FileBackupItem, BackupItemBinding>) {
            holder.bind {
                holder.binding.apply {
                    // The listener reads holder.item at click time, so it reports whichever item
                    // is bound then.
                    ivDelete.setOnClickListener { onDeleteClick(holder.item) }
                    // A missing backup or name shows an empty title.
                    val name = holder.item.backup?.name ?: ""
                    tvTitle.text = name

                    // The info text and logo are set only when the backup has BellaTor.
                    tvInfo.text = ""
                    // Clearing the Glide request and the drawable first keeps a recycled row from
                    // showing another backup's logo or receiving its late load.
                    Glide.with(ivLogo).clear(ivLogo)
                    ivLogo.setImageDrawable(null)
                    holder.item.backup?.let { backup ->
                        backup.bellaTor?.let { bellaTor ->
                            tvInfo.text = bellaTor.title
                            ivLogo.load(bellaTor.logoUrl(), BackupItemImageLoader)
                        }
                    }

                    ivDelete.visibility = View.VISIBLE

                    // With a backup, the date reads as the "created" string followed by the
                    // formatted timestamp. Without one, the view is INVISIBLE, so the row keeps
                    // its height.
                    holder.item.backup?.let { backup ->
                        var text = holder.getString(R.string.operation_state_created)
                        text += " ${getLongDateTimeCommaFormatter().format(DateTimeUtils.toLocalDateTime(backup.timestamp))}"
                        tvDate.text = text
                        tvDate.visibility = View.VISIBLE
                    } ?: let {
                        tvDate.visibility = View.INVISIBLE
                    }

                    root.setOnClickListener { onClick(holder.item) }

                }
            }
        }

        // The on predicate makes this delegate handle only FileBackupItem entries.
        return adapterDelegateViewBinding<FileBackupItem, ListItem, BackupItemBinding>(viewBinding = BackupItemBindingInflater, on = { item, _, _ -> item is FileBackupItem }, block = ::onBind, layoutInflater = BackupItemInflater)
    }
}
