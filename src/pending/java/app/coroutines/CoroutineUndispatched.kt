/*
 * Starts suspend blocks directly on the calling thread with no dispatcher, then routes their
 * outcome to the completion continuation. The completion's thread context elements are installed
 * only for the synchronous part and are restored afterwards. If the block suspends, nothing is
 * delivered here, and the block's own continuation finishes the work later. The receiver variant
 * works the same way.
 */
package app.coroutines

import coroutines.ExceptionalResult
import coroutines.JobStates
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.internal.w_2

internal fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    // The probed continuation is used both to start the block and to deliver its result, so debug
    // probes see the whole lifecycle.
    val newCompletion = probeCoroutineCreated(completion)
    runCatching {
        val context = completion.context
        val contextState = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(newCompletion)
        } finally {
            // This runs in finally, so the thread context is restored even when the block throws.
            restoreThreadContext(context, contextState)
        }
    }.onSuccess { result ->
        if (result !== COROUTINE_SUSPENDED) {
            // A non-suspended return means the block finished synchronously, so its value is
            // delivered here.
            newCompletion.resumeWith(Result.success(result as T))
        }
    }.onFailure {
        // Exceptions from the synchronous part go to the completion as a failure rather than to
        // the caller.
        newCompletion.resumeWith(Result.failure(it))
    }
}

internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(
    receiver: R,
    completion: Continuation<T>
) {
    val newCompletion = probeCoroutineCreated(completion)
    runCatching {
        val context = completion.context
        val contextState = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, newCompletion)
        } finally {
            restoreThreadContext(context, contextState)
        }
    }.onSuccess { result ->
        if (result !== COROUTINE_SUSPENDED) {
            newCompletion.resumeWith(Result.success(result as T))
        }
    }.onFailure {
        newCompletion.resumeWith(Result.failure(it))
    }
}


@PublishedApi
internal fun <T, R> w_2<T>.resumeUndispatchedResult(receiver: R, block: suspend R.() -> T): Any? {
    val result = runCatching {
        // Exceptions are wrapped in ExceptionalResult so they go through the same state handling
        // as normal results.
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    }.getOrElse {
        ExceptionalResult(it)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = U(result)
    // While children are still pending, the caller is told that the block suspended.
    if (state === JobStates.WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is ExceptionalResult) throw state.cause
    return JobStates.unboxState(state)
}
