package channelflow;

import kotlin.coroutines.Continuation;

/**
 * Receives each value a flow emits; accepting may suspend.
 */
public interface SuspendConsumer {

    /**
     * Consumes the emitted element.
     * @param value The emitted element.
     * @param continuation The continuation for the suspending consumer.
     */
    public Object accept(Object value, Continuation continuation);
}
