/*
 * Decodes a message whose payload is one signed byte; value holds -1 until decode reads the common
 * header and then that byte.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckByteStatus extends X8BaseMessage {

    private byte value = -1;

    public AckByteStatus() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        value = cf.getReader().readByte();
    }

    public byte getValue() {
        return value;
    }
}
