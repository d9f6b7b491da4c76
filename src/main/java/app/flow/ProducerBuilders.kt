/*
 * Helpers for channel producers. awaitClose suspends a producer until its channel closes and then
 * runs a cleanup block. produce creates a channel, wraps it in a ProducerCoroutine and starts the
 * given block on it.
 */
package app.flow

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    // The current Job must be the producer scope itself. Calling this from a child coroutine
    // throws IllegalStateException.
    check(kotlin.coroutines.coroutineContext[Job] === this) {
        "awaitClose() can only be invoked from the producer context"
    }

    try {
        suspendCancellableCoroutine<Unit> { cont ->
            class AwaitCloseCallback(private val cont: CancellableContinuation<Unit>) :
                Function1<Throwable?, Unit> {
                override fun invoke(it: Throwable?) {
                    cont.resume(Unit)
                }
            }
            // The callback resumes the wait on any close, whether normal or with a cause.
            invokeOnClose(AwaitCloseCallback(cont))
        }
    } finally {
        // Runs both after the channel closes and when the waiting coroutine is cancelled.
        block()
    }
}

fun <E> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((throwable: Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    val channel = Channel<E>(capacity, onBufferOverflow)
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    // The handler receives the completion cause, or null on normal completion.
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    // The coroutine is both the receiver of the block and its completion.
    coroutine.start(start, coroutine, block)
    // The returned coroutine is itself the ReceiveChannel the caller reads from.
    return coroutine
}
