package app.coroutines2

import app.ui2.NetworkErrorMapper

/**
 * There is nothing to override, but it can only be created through a subclass.
 */
abstract class CoroutineErrorHandler(
	val errorHandler: NetworkErrorMapper,
) {
}
