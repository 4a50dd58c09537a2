/*
 * Reads a reply whose body is a single state byte. The byte is kept signed and returned as is.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFCx038 extends X8BaseMessage {

    private byte state;

    public byte getState() {
        return state;
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.state = frame.getReader().readByte();
    }

    @Override
    public String toString() {
        return "AckFCx038{" +
                "state=" + state +
                '}';
    }
}
