package channelflow;

import kotlin.Unit;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChannelFlow;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Channel flow whose values are produced by a suspending block.
 */
abstract class FlowBlock<T> extends ChannelFlow<T> {

    final Function2 block;

    public FlowBlock(final Function2 block, final CoroutineContext context, final int capacity, final BufferOverflow onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.block = block;
    }

    /** Runs the block in the producer scope; passes the suspension marker on if the block suspended. */
    @Override
    protected Object collectTo(final ProducerScope<? super T> collector, final Continuation<? super Unit> continuation) {
        // The block's result only signals suspension: the marker must reach the caller unchanged
        // so the coroutine can resume later, while any other value, including the block's own
        // result, becomes Unit.
        final Object collected = block.invoke(collector, continuation);
        if (collected == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return collected;
        }
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "block[" + block + "] -> " + super.toString();
    }
}
