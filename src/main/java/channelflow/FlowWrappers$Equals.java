package channelflow;

import functions.TwoArgFunction;

import runtime.Checks;
import runtime.LambdaBase;

final class FlowWrappers$Equals extends LambdaBase implements TwoArgFunction {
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
        return Checks.areEqual(first, second);
    }
}
