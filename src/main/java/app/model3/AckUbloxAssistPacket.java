/*
 * Reads one signed 16-bit value after the header into an int, so raw 0xFFFF becomes -1.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckUbloxAssistPacket extends X8BaseMessage {

    private int value;

    public void parseIntValue(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        value = commandFrame.payload().readShort();
    }

    public int getValue() {
        return value;
    }
}
