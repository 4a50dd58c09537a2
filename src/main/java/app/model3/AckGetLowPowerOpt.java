/*
 * Reads four low-battery settings as signed single bytes. In wire order they are the low-power
 * threshold, the serious threshold, the low action and the serious action. Each value has its own
 * getter, and toString lists all four.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetLowPowerOpt extends X8BaseMessage {

    int lowPowerValue;
    int seriousLowPowerValue;
    int lowPowerOpt;
    int seriousLowPowerOpt;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The bytes are not masked, so each field ranges from -128 to 127. A raw 0x96 would be
        // stored as -106.
        lowPowerValue = frame.getReader().readByte();
        seriousLowPowerValue = frame.getReader().readByte();
        lowPowerOpt = frame.getReader().readByte();
        seriousLowPowerOpt = frame.getReader().readByte();
    }

    public int getLowPowerOpt() {
        return lowPowerOpt;
    }

    public int getLowPowerValue() {
        return lowPowerValue;
    }

    public int getSeriousLowPowerOpt() {
        return seriousLowPowerOpt;
    }

    public int getSeriousLowPowerValue() {
        return seriousLowPowerValue;
    }

    @Override
    public String toString() {
        return "AckGetLowPowerOpt{" +
                "lowPowerValue=" + lowPowerValue +
                ", seriousLowPowerValue=" + seriousLowPowerValue +
                ", lowPowerOpt=" + lowPowerOpt +
                ", seriousLowPowerOpt=" + seriousLowPowerOpt +
                '}';
    }
}
