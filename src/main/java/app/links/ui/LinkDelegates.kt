/*
 * Builds a list adapter delegate that draws LinkItem entries as a choose-button row and passes the
 * item's link to the caller on click. The delegate takes only LinkItem elements from a mixed list.
 * The two factory objects inflate the row from the parent's context without attaching it. Both
 * click handlers are set once per view holder and read holder.item only when clicked, so they
 * follow whatever item the holder was last bound to.
 */
package app.links.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.certificates.stripUrlScheme
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.ChooseButtonItemBinding

fun createLinkDelegate(onClick: (String) -> Unit): AdapterDelegate<List<Any>> = adapterDelegateViewBinding(
    viewBinding = BindingFactory,
    on = { item: Any, _, _ -> item is LinkItem },
    block = fun(holder: AdapterDelegateViewBindingViewHolder<LinkItem, ChooseButtonItemBinding>) {
        with(holder.binding) {
            chooseButton.onChangeClick = {
                onClick(holder.item.link)
            }
            chooseButton.onTextClick = {
                onClick(holder.item.link)
            }
        }
        holder.bind {
            with(holder.binding) {
                chooseButton.description = holder.item.description
                // Shows the link without its URL scheme, while onClick still receives the full
                // link.
                chooseButton.chooseText = stripUrlScheme(holder.item.link)
            }
        }
    },
    layoutInflater = InflaterFactory
)

private object InflaterFactory : (ViewGroup) -> LayoutInflater {
    override fun invoke(parent: ViewGroup): LayoutInflater =
        LayoutInflater.from(parent.context)
}

private object BindingFactory : (LayoutInflater, ViewGroup) -> ChooseButtonItemBinding {
    override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup) =
        ChooseButtonItemBinding.inflate(layoutInflater, root, false)
}
