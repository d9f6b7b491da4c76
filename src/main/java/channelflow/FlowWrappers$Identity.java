package channelflow;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class FlowWrappers$Identity extends Lambda implements Function1 {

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
