package channelflow;

abstract class NoopFlow {

    /**
     * Leaves the target untouched; nothing is emitted or awaited.
     */
    public static final void noop(final SuspendConsumer target) {
        // nothing
    }

}
