/*
 * Holds one value read as a signed byte from a reply payload, right after the shared header
 * fields.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckByteValue extends X8BaseMessage {

    private int value;

    public void parseByteValue(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        value = commandFrame.payload().readByte();
    }

    public int getValue() {
        return value;
    }
}
