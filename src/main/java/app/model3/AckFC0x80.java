/*
 * Reads a reply holding a 16-bit version, a GPS-valid byte and a request-send state byte, in that
 * order. Only the send state has a getter.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFC0x80 extends X8BaseMessage {

    private short dynamicNFZVersion;
    private byte gpsValidFlag;
    private byte requestSendState;

    public byte getRequestSendState() {
        return requestSendState;
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The three reads must stay in this order to match the layout. If the short were read
        // after the bytes, every value would be shifted.
        this.dynamicNFZVersion = frame.getReader().readShort();
        this.gpsValidFlag = frame.getReader().readByte();
        this.requestSendState = frame.getReader().readByte();
    }

    @Override
    public String toString() {
        return "AckFC0x80{" +
                "dynamicNFZVersion=" + dynamicNFZVersion +
                ", gpsValidFlag=" + gpsValidFlag +
                ", requestSendState=" + requestSendState +
                '}';
    }
}
