/*
 * Decodes one payload byte after the header and masks it, so 0x9C yields 156 rather than -100.
 */
package app.model3;

import protocol.frame.CommandFrame;

/**
 * 返回无符号字节值
 */

public class AckUnsignedByte2 extends X8BaseMessage {

    private int value;

    public AckUnsignedByte2() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        value=cf.getReader().readByte()&0xff;
    }

    public int getValue() {
        return value;
    }
}
