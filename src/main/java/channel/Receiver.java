package channel;

import protocol.frame.CommandFrame;

public interface Receiver {

    /**
     * Offers a received frame to the pending requests; true when it answers one.
     */
    boolean sendFmLink(int group, int msgId, int deviceId, CommandFrame frame);
}
