package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

/** AdapterDelegates' delegate and view-binding holder under the names the certificate rows use. */
typealias AdapterDelegate<T> = com.hannesdorfmann.adapterdelegates4.AdapterDelegate<T>

typealias AdapterDelegateViewHolder<I, V> = AdapterDelegateViewBindingViewHolder<I, V>

/** AdapterDelegates' view-binding delegate DSL with the parameter names the rows give. */
@Suppress("FunctionName")
inline fun <reified I : T, T, V : ViewBinding> BindingAdapterDelegate(
    noinline inflate: (LayoutInflater, ViewGroup) -> V,
    noinline matchItem: (item: T, items: List<T>, position: Int) -> Boolean,
    noinline onBind: AdapterDelegateViewHolder<I, V>.() -> Unit,
    noinline makeInflater: (ViewGroup) -> LayoutInflater,
): AdapterDelegate<List<T>> = adapterDelegateViewBinding(inflate, matchItem, makeInflater, onBind)

/** Binds the holder's item on every bind (the payloads aren't read). */
fun AdapterDelegateViewHolder<*, *>.bindPayloads(block: () -> Unit) = bind { block() }
