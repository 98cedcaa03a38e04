@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * If the start cannot even be dispatched, the completion is failed with the same error and the
 * error is still rethrown.
 */
internal fun Continuation<Unit>.resumeCancellable(fatalCompletion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // We come here if we fail to start coroutine normally.
        // Just mimic the scenario where the coroutine _did_ start and crashed instead.
        fatalCompletion.resumeWith(Result.failure(e))
        // Rethrown so the caller also sees the failure after the completion has been notified.
        throw e
    }
}

internal fun <T> (suspend () -> T).startCoroutineCancellable(completion: kotlin.coroutines.Continuation<T>): Unit =
    runCatching {
        // intercepted() sends the first resume through the context's dispatcher instead of running
        // the body on this thread.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    }.onFailure {
        completion.resumeWith(Result.failure(it))
    }.getOrThrow()

internal fun <R, T> (suspend R.() -> T).startCoroutineCancellableWithReceiver(
    receiver: R,
    completion: kotlin.coroutines.Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) = runCatching {
    // onCancellation is handed on to resumeCancellableWith.
    createCoroutineUnintercepted(receiver, completion).intercepted()
        .resumeCancellableWith(Result.success(Unit), onCancellation)
}.onFailure {
    // We come here if we fail to start coroutine normally.
    // Just mimic the scenario where the coroutine _did_ start and crashed instead.
    completion.resumeWith(Result.failure(it))
}.getOrThrow()
