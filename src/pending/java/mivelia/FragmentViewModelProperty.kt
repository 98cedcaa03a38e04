package mivelia

import androidx.lifecycle.n_2
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewModelProperty : ReadOnlyProperty<n_2, ia.a_2>{
    override fun getValue(thisRef: n_2, property: KProperty<*>): ia.a_2 {
        // Every read of a property delegated to this class throws NullPointerException.
        throw NullPointerException()
    }

}
