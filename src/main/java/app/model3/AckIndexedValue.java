/*
 * Reads a signed 16-bit index and a signed 32-bit value after the header; neither has a getter
 * here.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckIndexedValue extends X8BaseMessage{

    private short index;
    private int value;

    public void parseIndexedValue(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        index = commandFrame.payload().readShort();
        value = commandFrame.payload().readInt();
    }
}
