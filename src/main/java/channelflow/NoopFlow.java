/*
 * Offers a flow-collector hook whose call leaves the target untouched.
 */
package channelflow;

import kotlinx.coroutines.flow.FlowCollector;

abstract class NoopFlow {

    public static final void noop(final FlowCollector target) {
        // nothing
    }

}
