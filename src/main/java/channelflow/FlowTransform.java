package channelflow;

import kotlin.coroutines.Continuation;

/**
 * A flow that can be collected into a {@link SuspendConsumer}.
 */
public interface FlowTransform {
    /**
     * Collects this flow into the given consumer.
     *
     * @param consumer The consumer that accepts emitted values.
     * @param continuation The continuation of the suspending call.
     */
    public Object transform(SuspendConsumer consumer, Continuation continuation);
}
