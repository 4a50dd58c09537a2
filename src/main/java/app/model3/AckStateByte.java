/*
 * Stores one signed byte read after the header, so values above 127 on the wire come back
 * negative.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckStateByte extends X8BaseMessage{

    private int value;

    public void parseStateByte(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        value = commandFrame.payload().readByte();
    }

    public int getValue() {
        return value;
    }
}
