package channelflow;

import functions.TwoArgFunction;

abstract class FlowFactory {

    public static final FlowTransform create(final TwoArgFunction block) {
        // Only the block varies; every other constructor argument is fixed here.
        return new BlockChannelFlow(block, null, 0, null, 14, null);
    }

}
