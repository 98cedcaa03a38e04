package adapterdsl

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

/** AdapterDelegates' view-binding holder under the names the choose-button rows use. */
class ViewBindingHolder<I, V : ViewBinding>(private val holder: AdapterDelegateViewBindingViewHolder<I, V>) {
    val viewBinding: V get() = holder.binding
    val layoutPosition: Int get() = holder.layoutPosition
    fun item(): I = holder.item
    fun setBindItem(block: () -> Unit) = holder.bind { block() }
}

/** AdapterDelegates' view-binding delegate DSL with the parameter names the rows give. */
@Suppress("FunctionName")
inline fun <reified I : T, T, V : ViewBinding> ViewBindingAdapterDelegate(
    noinline viewBinding: (LayoutInflater, ViewGroup) -> V,
    noinline isForViewType: (item: T, items: List<T>, position: Int) -> Boolean,
    noinline block: ViewBindingHolder<I, V>.() -> Unit,
    noinline layoutInflater: (ViewGroup) -> LayoutInflater,
): AdapterDelegate<List<T>> = adapterDelegateViewBinding<I, T, V>(viewBinding, isForViewType, layoutInflater) { ViewBindingHolder(this).block() }
