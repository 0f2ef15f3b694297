@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object CoroutineUtils {
    // Runs the block directly on the current thread, inside the completion's context
    @JvmStatic
    fun <R, T> (suspend R.() -> T).startUndispatched(
        receiver: R, completion: Continuation<T>
    ) {
        // Results go to the probed completion, so debug probes see this coroutine.
        val actualCompletion = probeCoroutineCreated(completion)
        val value = try {
            val context = completion.context
            // Thread context elements apply only for the synchronous part. They are restored even
            // when the block throws.
            val oldValue = updateThreadContext(context, null)
            try {
                startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (t: Throwable) {
            // A throw before the first suspension reaches the completion as a failure instead of
            // escaping to the caller.
            actualCompletion.resumeWith(Result.failure(t))
            return
        }
        // When suspended, the coroutine resumes the completion itself later.
        if (value !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            actualCompletion.resumeWith(Result.success(value as T))
        }
    }

    @JvmStatic
    fun <T, R> ScopeCoroutine<T>.undispatchedResult(
        value: R, block: suspend R.() -> T
    ): Any? {
        val result = try {
            block.startCoroutineUninterceptedOrReturn(value, this)
        } catch (t: Throwable) {
            CompletedExceptionally(t)
        }

        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

        // COMPLETING_WAITING_CHILDREN means children are still running, so the caller suspends
        // until they finish.
        val state = makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        // Exceptional completion is rethrown to the caller rather than returned.
        if (state is CompletedExceptionally) throw state.cause
        return state.unboxState()
    }
}
