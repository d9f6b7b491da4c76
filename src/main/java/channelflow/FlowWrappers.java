package channelflow;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;

/**
 * Wraps flows with a key function and an equivalence check, reusing a wrapper that already has them.
 */
abstract class FlowWrappers {

    /**
     * Single shared instances, so wrap can recognise its own wrappers by reference.
     */
    private static final Function1 identityFn = FlowWrappers$Identity.instance;
    private static final Function2 equalsFn = FlowWrappers$Equals.instance;

    /**
     * Wraps with the identity function and the equality check.
     */
    public static final Flow wrapDefault(final Flow flow) {
        return wrap(flow, identityFn, equalsFn);
    }

    /** Wraps the flow. */
    private static final Flow wrap(final Flow flow,
            final Function1 transform,
            final Function2 areEquivalent) {
        Flow encoded = flow;
        if (encoded instanceof DistinctFlow) {
            final DistinctFlow wrapper = (DistinctFlow) encoded;
            // Reference comparison: only a wrapper built with these exact function objects is
            // reused, and any other gets another layer.
            if (wrapper.keySelector == transform && wrapper.areEquivalent == areEquivalent) return flow;
        }
        encoded = new DistinctFlow(flow, transform, areEquivalent);
        return encoded;
    }
}
