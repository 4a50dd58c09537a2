/*
 * Uses the same single-byte layout: decode parses the shared header, then stores one signed byte,
 * and value reads -1 before any decode runs.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckByteValueDefault extends X8BaseMessage {

    private byte value = -1;

    public AckByteValueDefault() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        value = cf.getReader().readByte();
    }

    public byte getValue() {
        return value;
    }
}
