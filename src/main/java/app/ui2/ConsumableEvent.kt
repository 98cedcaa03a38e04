package app.ui2

/**
 * Wraps a value so that only the first getContentIfNotHandled call receives it.
 */
open class ConsumableEvent<out T>(private val content: T) {

	private var hasBeenHandled = false

	/**
	 * Returns the content and prevents its use again.
	 */
	fun getContentIfNotHandled(): T? {
		return if (hasBeenHandled) {
			null
		} else {
			hasBeenHandled = true
			content
		}
	}

	/**
	 * Returns the content, even if it's already been handled.
	 */
	fun peekContent(): T = content
}
