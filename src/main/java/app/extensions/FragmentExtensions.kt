package app.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder

/**
 * Reads a fragment argument by its key; a missing argument or one of another type throws.
 */
fun <T> byArgOrThrow(key: String) = LazyValueProperty { thisRef: Fragment ->
    @Suppress("UNCHECKED_CAST")
    thisRef.arguments?.get(key) as? T ?: throw IllegalStateException("Argument $key is missing")
}

/**
 * Observes the data with the fragment's view lifecycle; null values are skipped.
 */
fun <T> Fragment.bindNonNull(data: LiveData<T>, action: (T) -> Unit) = LiveDataBinder.observeNonNull(this, data, action)
