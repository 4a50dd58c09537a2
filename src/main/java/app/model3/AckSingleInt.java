/*
 * Reads one signed payload byte after the header, widened to int; getValue returns it.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckSingleInt extends X8BaseMessage {
    private int value;

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        value = commandFrame.getPayload().getByte();
    }

    public int getValue() {
        return value;
    }
}
