/*
 * Reads a reply whose body is one signed 16-bit value, widened to int. A raw 0xFFFF reads as -1.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckShortValue extends X8BaseMessage {

    private int value;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.value = frame.getReader().readShort();
    }

    public int getValue() {
        return value;
    }
}
