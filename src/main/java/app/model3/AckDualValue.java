/*
 * Reads a four-byte body whose layout depends on the message id from the header, so parseHeader
 * must run before the branch.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckDualValue extends X8BaseMessage {

    private int shortValue;
    private int byteValue;

    public void parseDualValue(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        int msgId = getMsgId();
        // For id 71, reads a signed short and skips two bytes. For id 73, reads an unsigned byte
        // (0xFF gives 255) and skips three. Any other id reads nothing.
        if (msgId == 71){
            shortValue = commandFrame.payload().readShort();
            commandFrame.payload().readByte();
            commandFrame.payload().readByte();
        } else if (msgId == 73){
            byteValue = commandFrame.payload().readByte() & 0xFF;
            commandFrame.payload().readByte();
            commandFrame.payload().readByte();
            commandFrame.payload().readByte();
        }
    }

    public int getShortValue() {
        return shortValue;
    }
}
