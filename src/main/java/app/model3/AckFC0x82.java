/*
 * Reads a reply whose body is a single 16-bit packet sequence number, kept as a signed short.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFC0x82 extends X8BaseMessage {
    private short packetSequence;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The short is not masked, so sequence numbers from 0x8000 upward are stored as negative
        // values.
        this.packetSequence = frame.getReader().readShort();
    }

    @Override
    public String toString() {
        return "AckFC0x82{" +
                "packetSequence=" + packetSequence +
                '}';
    }
}
