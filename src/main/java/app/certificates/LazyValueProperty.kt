/*
 * Property delegate that computes its value from the owning object on first read, then returns the
 * stored value until a setter replaces it.
 */
package app.certificates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LazyValueProperty<R, T>(private val initializer: (R) -> T) : ReadWriteProperty<R, T> {
    /**
     * A private sentinel marks the unset state, so a null from the initializer is stored and not
     * recomputed.
     */
    private var value: Any? = Uninitialized.UNINITIALIZED

    override fun getValue(thisRef: R, property: KProperty<*>): T {
        if (value == Uninitialized.UNINITIALIZED) {
            value = initializer(thisRef)
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        this.value = value
    }

    private class Uninitialized {
        companion object {
            val UNINITIALIZED = Uninitialized()
        }
    }
}
