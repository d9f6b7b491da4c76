package channelflow;

import functions.OneArgFunction;

import runtime.LambdaBase;

final class FlowWrappers$Identity extends LambdaBase implements OneArgFunction {

    /**
     * Single instance, so FlowWrappers can recognise it by reference.
     */
    public static final FlowWrappers$Identity instance = new FlowWrappers$Identity();

    FlowWrappers$Identity() {
        super(1);
    }

    @Override
    public final Object invoke(final Object value) {
        return value;
    }
}
