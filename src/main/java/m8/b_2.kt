package m8

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

/** AdapterDelegates' view-binding delegate (binding inflater, item match, holder block, layout inflater). */
@Suppress("FunctionName")
inline fun <reified I : T, T, V : ViewBinding> b_2(
    noinline binding: (LayoutInflater, ViewGroup) -> V,
    noinline on: (item: T, items: List<T>, position: Int) -> Boolean,
    noinline initializerBlock: a_2<I, V>.() -> Unit,
    noinline layoutInflater: (ViewGroup) -> LayoutInflater,
): AdapterDelegate<List<T>> = adapterDelegateViewBinding<I, T, V>(binding, on, layoutInflater, initializerBlock)
