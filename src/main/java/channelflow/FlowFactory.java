/*
 * Builds a flow from a suspending block by constructing a BlockChannelFlow with fixed remaining
 * arguments.
 */
package channelflow;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;

abstract class FlowFactory {

    public static final Flow create(final Function2 block) {
        return new BlockChannelFlow(block, null, 0, null, 14, null);
    }

}
