package channelflow;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.flow.Flow;

/**
 * Wraps flows with a key function and an equivalence check, reusing a wrapper that already has them.
 */
abstract class FlowWrappers {

    /**
     * Single shared instances, so wrap can recognise its own wrappers by reference.
     */
    private static final Function1 identityFn = Identity.instance;
    private static final Function2 equalsFn = Equals.instance;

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
        if (flow instanceof DistinctFlow) {
            final DistinctFlow wrapper = (DistinctFlow) flow;
            // Reference comparison: only a wrapper built with these exact function objects is
            // reused, and any other gets another layer.
            if (wrapper.keySelector == transform && wrapper.areEquivalent == areEquivalent) return flow;
        }
        return new DistinctFlow(flow, transform, areEquivalent);
    }

    private static final class Identity extends Lambda implements Function1 {

        /**
         * Single instance, so FlowWrappers can recognise it by reference.
         */
        public static final Identity instance = new Identity();

        Identity() {
            super(1);
        }

        @Override
        public final Object invoke(final Object value) {
            return value;
        }
    }

    private static final class Equals extends Lambda implements Function2 {
        /**
         * Single instance; FlowWrappers compares it by reference.
         */
        public static final Equals instance = new Equals();

        Equals() {
            super(2);
        }

        /** Returns true if the first object equals the second. */
        @Override
        public final Boolean invoke(final Object first, final Object second) {
            // Used by FlowWrappers as the default test of equivalence.
            return Intrinsics.areEqual(first, second);
        }
    }
}
