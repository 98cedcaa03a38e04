package app.coroutines2

import app.ui2.DownloadState
import app.ui2.NetworkErrorMapper
import kotlinx.coroutines.coroutineScope

/**
 * There is nothing to override, but it can only be created through a subclass.
 */
abstract class CoroutineErrorHandler(
	val errorHandler: NetworkErrorMapper,
) {
	/** Reports the exception to onState as an error state, mapped to its failure. */
	suspend fun handleError(onState: (DownloadState) -> Unit, e: Exception) = coroutineScope {
		with(ErrorResultCoroutine(onState, this@CoroutineErrorHandler, e)) { invoke() }
	}
}
