/*
 * Decodes three bytes after the header. The first stays signed, while the second and third are
 * masked to unsigned values.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetStatusBytes extends X8BaseMessage {

    private int first;
    private int second;
    private int third;

    public AckGetStatusBytes() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        // A raw 0xFF reads as -1 here, but as 255 for the second and third fields.
        first=cf.getReader().readByte();
        second=cf.getReader().readByte()&0xff;
        third=cf.getReader().readByte()&0xff;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }
}
