/*
 * Stores one signed byte from the payload as an int, so raw 0x80 reads as -128.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckSingleByte extends X8BaseMessage{

    private int value;

    public void parseSingleByte(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        value = commandFrame.payload().readByte();
    }

    public int getValue() {
        return value;
    }
}
