/*
 * A read-only delegate from a LifecycleOwner to a Koin Scope whose getValue throws
 * NullPointerException on every read.
 */
package mivelia

import androidx.lifecycle.LifecycleOwner
import org.koin.core.scope.Scope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewModelProperty : ReadOnlyProperty<LifecycleOwner, Scope>{
    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): Scope {
        throw NullPointerException()
    }

}
