package channelflow;

import functions.OneArgFunction;
import functions.TwoArgFunction;

/**
 * Wraps flows with a key function and an equivalence check, reusing a wrapper that already has them.
 */
abstract class FlowWrappers {

    /**
     * Single shared instances, so wrap can recognise its own wrappers by reference.
     */
    private static final OneArgFunction identityFn = FlowWrappers$Identity.instance;
    private static final TwoArgFunction equalsFn = FlowWrappers$Equals.instance;

    /**
     * Wraps with the identity function and the equality check.
     */
    public static final FlowTransform wrapDefault(final FlowTransform flow) {
        return wrap(flow, identityFn, equalsFn);
    }

    /** Wraps the flow. */
    private static final FlowTransform wrap(final FlowTransform flow,
            final OneArgFunction transform,
            final TwoArgFunction areEquivalent) {
        FlowTransform encoded = flow;
        if (encoded instanceof WrappedFlow) {
            final WrappedFlow wrapper = (WrappedFlow) encoded;
            // Reference comparison: only a wrapper built with these exact function objects is
            // reused, and any other gets another layer.
            if (wrapper.transform == transform && wrapper.areEquivalent == areEquivalent) return flow;
        }
        encoded = new WrappedFlow(flow, transform, areEquivalent);
        return encoded;
    }
}
