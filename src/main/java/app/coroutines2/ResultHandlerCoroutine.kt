/*
 * Invoked inside a coroutine scope, reports DownloadState.Cancelled to onResult and nothing else.
 */
package app.coroutines2

import app.ui2.DownloadState
import kotlinx.coroutines.CoroutineScope

class ResultHandlerCoroutine(val onResult: (DownloadState) -> Unit) {
	suspend operator fun CoroutineScope.invoke() {
		onResult.invoke(DownloadState.Cancelled)
	}
}
