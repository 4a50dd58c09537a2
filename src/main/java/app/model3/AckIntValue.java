/*
 * Reads a reply whose body is one signed byte, widened to int without masking.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckIntValue extends X8BaseMessage {
    private int value;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.value = frame.getReader().readByte();
    }

    public int getValue() {
        return value;
    }
}
