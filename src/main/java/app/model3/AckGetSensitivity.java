/*
 * Reads four percentage bytes in wire order: roll, pitch, yaw and throttle. Each field gets its
 * own getter.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetSensitivity extends X8BaseMessage {

    int rollPercent;
    int pitchPercent;
    int yawPercent;
    int throPercent;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The values are not masked. Any percentage above 127 would arrive as a negative number,
        // for example a raw 0x96 reads as -106.
        this.rollPercent = frame.getReader().readByte();
        this.pitchPercent = frame.getReader().readByte();
        this.yawPercent = frame.getReader().readByte();
        this.throPercent = frame.getReader().readByte();
    }

    public int getPitchPercent() {
        return pitchPercent;
    }

    public int getRollPercent() {
        return rollPercent;
    }

    public int getThroPercent() {
        return throPercent;
    }

    public int getYawPercent() {
        return yawPercent;
    }

    @Override
    public String toString() {
        return "AckGetSensitivity{" +
                "rollPercent=" + rollPercent +
                ", pitchPercent=" + pitchPercent +
                ", yawPercent=" + yawPercent +
                ", throPercent=" + throPercent +
                '}';
    }
}
