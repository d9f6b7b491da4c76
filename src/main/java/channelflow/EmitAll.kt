/*
 * Forwards every element of a receive channel to a flow collector until the channel is exhausted.
 * Both entry points share one implementation, which rethrows any failure after recording it as the
 * cancellation cause. The channel is cancelled only when closeOnCompletion is set.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package channelflow

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.ensureActive

internal suspend fun <T> FlowCollector<T>.emitAll(src: ReceiveChannel<T>, closeOnCompletion: Boolean)
        = emitAllImpl(src, closeOnCompletion)

internal suspend fun <T> FlowCollector<T>.emitAllUnit(src: ReceiveChannel<T>)
        = emitAllImpl(src, closeOnCompletion = true)

private suspend fun <T> FlowCollector<T>.emitAllImpl(
    src: ReceiveChannel<T>,
    closeOnCompletion: Boolean
) {
    // Checks for cancellation before the first element is received.
    ensureActive()
    // the channel is cancelled with the failure cause, or with null after all elements were emitted
    var cause: Throwable? = null
    try {
        emitElements(src)
    } catch (e: Throwable) {
        cause = e
        throw e
    } finally {
        // When closeOnCompletion is false the channel is left open, whether emitting succeeded or
        // failed.
        if (closeOnCompletion) src.cancelConsumed(cause)
    }
}

private suspend fun <T> FlowCollector<T>.emitElements(src: ReceiveChannel<T>) {
    val it = src.iterator()
    while(it.hasNext())
        this.emit(it.next())
}
