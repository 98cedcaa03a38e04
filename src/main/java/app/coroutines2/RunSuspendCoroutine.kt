/*
 * Runs the stored suspend block in a coroutine scope, returning its result.
 */
package app.coroutines2

import kotlinx.coroutines.CoroutineScope

class RunSuspendCoroutine(val block: suspend () -> Any?) {
	suspend operator fun CoroutineScope.invoke(): Any? = block.invoke()
}
