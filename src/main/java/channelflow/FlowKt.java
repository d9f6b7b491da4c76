package channelflow;

import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

public abstract class FlowKt {

    /** Creates a flow that is implemented via a suspending block. */
    public static final Flow createFlow(final Function2 block) {
        // Each call wraps the given block in a new flow object.
        return FlowFactory.create(block);
    }

    /**
     * Wraps the flow with the identity key and the equality check, unless it is already wrapped so.
     */
    public static final Flow intercept(final Flow flow) {
        // Wrapping an already wrapped flow returns it as is, because the identity and equality
        // functions match by reference.
        return FlowWrappers.wrapDefault(flow);
    }

    /** Passes the target and the channel on to {@link EmitAllKt#emitAllUnit}. */
    public static final Object runBlock(final FlowCollector target, final ReceiveChannel channel, final Continuation continuation) {
        return EmitAllKt.emitAllUnit(target, channel, continuation);
    }

    /** Does nothing with the target. */
    public static final void noop(final FlowCollector target) {
        NoopFlow.noop(target);
    }

}
