package app.ui2

import androidx.lifecycle.Observer

/**
 * An [Observer] for [ConsumableEvent]s, simplifying the pattern of checking if the [ConsumableEvent]'s content has
 * already been handled.
 *
 * [onEventUnhandledContent] is *only* called if the [ConsumableEvent]'s contents has not already been handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<ConsumableEvent<T>> {

	override fun onChanged(value: ConsumableEvent<out T>) {

		// Skips events that were already handled. A null content value is skipped the same way.
		value.getContentIfNotHandled()?.let {
			onEventUnhandledContent.invoke(it)
		}
	}
}
