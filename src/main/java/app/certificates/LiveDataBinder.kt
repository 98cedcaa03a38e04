package app.certificates

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.ui2.ConsumableEvent

/**
 * Observes a view model's live data for a screen: a fragment's observers live as long as its view.
 */
object LiveDataBinder {
    private fun ownerOf(owner: LifecycleOwner) = (owner as? Fragment)?.viewLifecycleOwner ?: owner

    @JvmStatic
    fun <T> observe(owner: LifecycleOwner, data: LiveData<T>, action: (T?) -> Unit = {}) =
        data.observe(ownerOf(owner)) { action(it) }

    @JvmStatic
    fun <T> observeNonNull(owner: LifecycleOwner, data: LiveData<T>, action: (T) -> Unit) =
        data.observe(ownerOf(owner)) { it?.let(action) }

    /** Each event reaches the action once. */
    @JvmStatic
    fun <T> observeEvent(owner: LifecycleOwner, data: LiveData<out ConsumableEvent<T>>, action: (T) -> Unit) =
        data.observe(ownerOf(owner)) { it?.getContentIfNotHandled()?.let(action) }

    @JvmStatic
    fun <T> observeState(owner: LifecycleOwner, data: LiveData<out ConsumableEvent<T>>, action: (T) -> Unit) =
        observeEvent(owner, data, action)
}

/** Observes [data] while the fragment's view lives. */
fun <T> Fragment.observe(data: LiveData<T>, action: (T) -> Unit) = data.observe(viewLifecycleOwner) { action(it) }

/** [LiveDataBinder.observe] called as a plain function. */
fun <T> observe(owner: LifecycleOwner, data: LiveData<T>, action: (T?) -> Unit) = LiveDataBinder.observe(owner, data, action)

/** [LiveDataBinder.observeEvent] called as a plain function. */
fun <T> observeEvent(owner: LifecycleOwner, data: LiveData<out ConsumableEvent<T>>, action: (T) -> Unit) =
    LiveDataBinder.observeEvent(owner, data, action)
/** Observes [data]'s events while the fragment's view lives; each event reaches the action once. */
fun <T> Fragment.observeNotNull(data: LiveData<out ConsumableEvent<T>>, action: (T) -> Unit) = LiveDataBinder.observeEvent(this, data, action)
