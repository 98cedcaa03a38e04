/*
 * Invoked inside a coroutine scope, maps the stored exception through the nested mapper's
 * toFailure and hands the resulting DownloadState.Error to onResult.
 */
package app.coroutines2

import app.ui2.DownloadState
import kotlinx.coroutines.CoroutineScope

class ErrorResultCoroutine(
	val onResult: (DownloadState) -> Unit,
	val errorHandler: CoroutineErrorHandler,
	val exception: Exception,
) {
	suspend operator fun CoroutineScope.invoke() {
		onResult.invoke(
			DownloadState.Error(
				errorHandler.errorHandler.toFailure(exception)
			)
		)
	}
}
