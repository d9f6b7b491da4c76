package channelflow

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope

/**
 * Flow built on top of [FlowBlock] from a producer block.
 * The block has to close the channel before it returns, otherwise collecting fails.
 */
internal class ProducerFlow<T>(
    private val producer: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : FlowBlock<T>(producer, context, capacity, onBufferOverflow) {

    /**
     * The block must close the channel before returning. If the channel is still open for send
     * once it finishes, collection fails here rather than leaving a callback or listener
     * registered.
     */
    override suspend fun produce(scope: ProducerScope<T>) {
        super.produce(scope)
        if (!scope.isClosedForSend) {
            throw IllegalStateException(
                "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                        "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                        "See callbackFlow API documentation for the details."
            )
        }

    }


}
