/*
 * Decodes one signed index byte that follows the common header and exposes it unchanged through
 * getIndex and toString.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckCameraParameterIndex extends X8BaseMessage {

    private byte index;

    public AckCameraParameterIndex() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        index=cf.getReader().readByte();
    }

    public byte getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "AckCameraParameterIndex{" +
                "index=" + index +
                '}';
    }
}
