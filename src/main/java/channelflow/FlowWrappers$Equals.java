package channelflow;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FlowWrappers$Equals extends Lambda implements Function2 {
    /**
     * Single instance; FlowWrappers compares it by reference.
     */
    public static final FlowWrappers$Equals instance = new FlowWrappers$Equals();

    FlowWrappers$Equals() {
        super(2);
    }

    /** Returns true if the first object equals the second. */
    @Override
    public final Boolean invoke(final Object first, final Object second) {
        // Used by FlowWrappers as the default test of equivalence.
        return Intrinsics.areEqual(first, second);
    }
}
