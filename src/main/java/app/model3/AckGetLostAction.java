/*
 * Decodes a reply whose whole payload is one signed byte, exposed through getValue.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetLostAction extends X8BaseMessage {
    int value;

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        value = commandFrame.getPayload().getByte();
    }

    public int getValue() {
        return value;
    }
}
