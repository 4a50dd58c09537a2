/*
 * Reads a device serial-number reply: type, model and command bytes, then exactly 14 bytes that
 * are collected into a String.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckDeviceSN extends X8BaseMessage {

    private byte type ;
    private byte model ;
    private byte cmdID ;
    /**
     * This buffer is never cleared. Calling parseBody twice on the same object appends a second
     * set of 14 characters.
     */
    private StringBuffer snBuffer = new StringBuffer();

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        type = frame.getReader().readByte();
        model =  frame.getReader().readByte();
        cmdID =  frame.getReader().readByte();
        // The fourteen SN bytes are characters: byte 65 appends "A".
        for (int i = 0 ; i < 14 ; i++) {
            // Each byte becomes one char. A byte above 0x7F is sign-extended by the cast, so it
            // becomes a char between U+FF80 and U+FFFF.
            byte sn = frame.getReader().readByte();;
            snBuffer.append((char) sn);
        }
    }

    @Override
    public String toString() {
        return "AckDeviceSN{" +
                "type=" + type +
                ", model=" + model +
                ", cmdID=" + cmdID +
                ", sn=" + getSn() +
                '}';
    }

    public String getSn() {
        return snBuffer.toString();
    }
}
