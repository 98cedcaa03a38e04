/*
 * Invoked inside a coroutine scope, passes value to consumer first, then reports
 * DownloadState.Success to onResult.
 */
package app.coroutines2

import app.ui2.DownloadState
import kotlinx.coroutines.CoroutineScope

class LoadingResultCoroutine(
	val consumer: (Any?) -> Unit,
	val value: Any?,
	val onResult: (DownloadState) -> Unit,
) {
	suspend operator fun CoroutineScope.invoke() {
		consumer.invoke(value)
		onResult.invoke(DownloadState.Success)
	}
}
