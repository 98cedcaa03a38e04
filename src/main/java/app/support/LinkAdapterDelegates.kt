/*
 * Builds the adapter delegate that draws header rows with the title layout. The delegate claims an
 * item only when it is a HeaderItem. It inflates the title binding from the parent's context
 * without attaching it to the parent. On every bind it sets the text from the header's title
 * string resource.
 */
package app.support

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.TitleItemBinding

object LinkAdapterDelegates {

    @JvmStatic
    fun createDelegate(): AdapterDelegate<List<ListItem>> {
        return adapterDelegateViewBinding(
            viewBinding = BindingInflater,
            on = { item: ListItem, _: List<ListItem>, _: Int -> item is HeaderItem },
            block = BindingSetup,
            layoutInflater = ParentInflater
        )
    }

    private object BindingInflater : (LayoutInflater, ViewGroup) -> TitleItemBinding {
        /**
         * Passing false leaves the view unattached, because the RecyclerView adds the row view
         * itself.
         */
        override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup): TitleItemBinding =
            TitleItemBinding.inflate(layoutInflater, root, false)
    }

    private object ParentInflater : (ViewGroup) -> LayoutInflater {
        override fun invoke(parent: ViewGroup): LayoutInflater = LayoutInflater.from(parent.context)
    }

    private object BindingSetup : ((AdapterDelegateViewBindingViewHolder<HeaderItem, TitleItemBinding>) -> Unit) {
        override fun invoke(viewHolder: AdapterDelegateViewBindingViewHolder<HeaderItem, TitleItemBinding>) {
            // Binds the header title text each time the holder is bound
            viewHolder.bind {
                viewHolder.binding.contentText.text = viewHolder.getString(viewHolder.item.title)
            }
        }
    }

}
