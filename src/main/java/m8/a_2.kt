package m8

import androidx.viewbinding.ViewBinding
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder

/** AdapterDelegates' view-binding holder: G is its binding, I its item, F its bind block. */
typealias a_2<I, V> = AdapterDelegateViewBindingViewHolder<I, V>

fun <V : ViewBinding> a_2<*, V>.G(): V = binding

fun <I> a_2<I, *>.I(): I = item

fun a_2<*, *>.F(block: (List<Any>) -> Unit) = bind(block)
