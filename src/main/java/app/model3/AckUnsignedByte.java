/*
 * Reads a reply whose body is one byte, masked to the unsigned range 0 to 255. A raw 0xC8 reads as
 * 200.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckUnsignedByte extends X8BaseMessage {
    private int value;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        value = frame.getReader().readByte()&0xff;
    }

    public int getValue() {
        return value;
    }
}
