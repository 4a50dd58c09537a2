/*
 * Decodes six one-byte relay figures in this order after the header: status, rssi, channel,
 * successRate, rateLevel and bw. They stay raw signed bytes, so any byte above 0x7F prints as
 * negative in toString, which is the only way they are read out.
 */
package app.model3;

import protocol.frame.CommandFrame;

/**
 * 自动信息
 */
public class AutoFcRelayInfo extends X8BaseMessage {
    private byte status;
    private byte rssi;
    private byte channel;
    private byte successRate;
    private byte rateLevel;
    private byte bw;


    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        status = commandFrame.getPayload().getByte();
        rssi = commandFrame.getPayload().getByte();
        channel = commandFrame.getPayload().getByte();
        successRate = commandFrame.getPayload().getByte();
        rateLevel = commandFrame.getPayload().getByte();
        bw = commandFrame.getPayload().getByte();
    }


    @Override
    public String toString() {
        return "AutoFcRelayInfo{" +
                "status=" + status +
                ", rssi=" + rssi +
                ", channel=" + channel +
                ", successRate=" + successRate +
                ", rateLevel=" + rateLevel +
                ", bw=" + bw +
                '}';
    }
}
