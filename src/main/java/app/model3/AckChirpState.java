/*
 * Decodes a reply whose payload is a single signed byte, kept as chirpState, so the value ranges
 * from -128 to 127.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckChirpState extends X8BaseMessage {
    private int chirpState;

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        chirpState = commandFrame.getPayload().getByte();
    }

    public int getChirpState() {
        return chirpState;
    }

    @Override
    public String toString() {
        return "AckChirpState{" +
                "chirpState=" + chirpState +
                '}';
    }
}
