package channelflow;

import base.Unit;

import channels.BufferOverflow;
import channels.ProducerScope;

import coroutines.Continuation;
import coroutines.CoroutineContext;

import flowbase.ScopedFlow;

import functions.TwoArgFunction;

import intrinsics.Suspension;

/**
 * Channel flow whose values are produced by a suspending block.
 */
abstract class FlowBlock extends ScopedFlow {

    private final TwoArgFunction block;

    public FlowBlock(final TwoArgFunction block, final CoroutineContext context, final int capacity, final BufferOverflow onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.block = block;
    }

    /** Runs the block in the producer scope; passes the suspension marker on if the block suspended. */
    @Override
    protected Object produce(final ProducerScope collector, final Continuation continuation) {
        // The block's result only signals suspension: the marker must reach the caller unchanged
        // so the coroutine can resume later, while any other value, including the block's own
        // result, becomes Unit.
        final Object collected = block.invoke(collector, continuation);
        if (collected == Suspension.marker()) {
            return collected;
        }
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "block[" + block + "] -> " + super.toString();
    }
}
