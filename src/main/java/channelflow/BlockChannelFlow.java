/*
 * A concrete channel flow that runs a stored block. It adds only constructors and create, the copy
 * method ChannelFlow calls to make a variant with new context, capacity or overflow settings.
 */
package channelflow;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.flow.internal.ChannelFlow;

/**
 * The {@link FlowBlock} that {@link FlowFactory} makes.
 */
final class BlockChannelFlow<T> extends FlowBlock<T> {

    BlockChannelFlow(final Function2 block, final CoroutineContext context, final int capacity, final BufferOverflow onBufferOverflow) {
        super(block, context, capacity, onBufferOverflow);
    }

    /** Bits 2, 4 and 8 of the mask give context, capacity and overflow their defaults. */
    BlockChannelFlow(final Function2 block, final CoroutineContext context, final int capacity, final BufferOverflow onBufferOverflow,
            final int mask, final DefaultConstructorMarker marker) {
        // Example: mask 6 replaces the context with EmptyCoroutineContext and the capacity with
        // Channel.BUFFERED, but keeps the given overflow policy. Bit 1 is not read here.
        this(block, (mask & 2) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                (mask & 4) != 0 ? Channel.BUFFERED : capacity,
                (mask & 8) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
    }

    @Override
    protected ChannelFlow<T> create(final CoroutineContext context, final int capacity, final BufferOverflow onBufferOverflow) {
        // The copy shares the same block; only the three settings change.
        return new BlockChannelFlow<T>(block, context, capacity, onBufferOverflow);
    }
}
