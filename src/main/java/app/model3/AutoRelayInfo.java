/*
 * Reads four signed bytes in wire order: status, RSSI, channel and success rate. They are shown
 * only through toString.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AutoRelayInfo extends X8BaseMessage {

    private byte status;
    private byte rssi;
    private byte channel;
    private byte successRate;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // None of the bytes is masked, so an RSSI byte of 0xB0 is stored as -80.
        this.status  = frame.getReader().readByte();
        this.rssi  = frame.getReader().readByte();
        this.channel  = frame.getReader().readByte();
        this.successRate  = frame.getReader().readByte();
    }

    @Override
    public String toString() {
        return "AutoRelayInfo{" +
                "status=" + status +
                ", rssi=" + rssi +
                ", channel=" + channel +
                ", successRate=" + successRate +
                '}';
    }
}
