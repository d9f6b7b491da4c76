/*
 * Wraps a producer block as a channel-backed flow whose collection fails with an
 * IllegalStateException when the channel is still open for send after the inherited collectTo
 * returns. The producer lambda is cast to the raw continuation-passing function type that
 * FlowBlock takes. Fusion through create rebuilds the flow with the same producer and the new
 * context, capacity and overflow strategy, so the closing check holds for fused copies too.
 */
@file:OptIn(InternalCoroutinesApi::class)

package channelflow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

/**
 * Flow built on top of [FlowBlock] from a producer block.
 * The block has to close the channel before it returns, otherwise collecting fails.
 */
internal class ProducerFlow<T>(
    private val producer: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : FlowBlock<T>(producer as (ProducerScope<T>, Continuation<Unit>) -> Any?, context, capacity, onBufferOverflow) {

    override suspend fun collectTo(scope: ProducerScope<T>) {
        super.collectTo(scope)
        // Reached only when the inherited collection returned normally. An open channel here turns
        // that completion into a failure.
        if (!scope.isClosedForSend) {
            throw IllegalStateException(
                "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                        "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                        "See callbackFlow API documentation for the details."
            )
        }

    }


    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T> =
        ProducerFlow(producer, context, capacity, onBufferOverflow)
}
