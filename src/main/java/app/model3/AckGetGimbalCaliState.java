/*
 * Decodes gimbal calibration progress: six per-point percentage bytes, an int error code, then
 * step and status bytes. Unlike the aircraft calibration reply, the percentages come first and
 * step and status come last. Every byte is sign-extended into its int field, so raw values above
 * 127 read as negative numbers.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetGimbalCaliState extends X8BaseMessage {

    private int firstPointPercent;
    private int secondPointPercent;
    private int thridPointPercent;
    private int fourthPointPercent;
    private int fifthPointPercent;
    private int sixthPointPercent;
    private int caliErrorCode;
    private int caliStep;
    private int status;

    public AckGetGimbalCaliState() {
    }

    /**
     * Field order is fixed by the payload. Reading the int before the percentages would assign
     * every value to the wrong field, because each read takes the next bytes in sequence.
     */
    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        firstPointPercent=cf.getReader().readByte();
        secondPointPercent=cf.getReader().readByte();
        thridPointPercent=cf.getReader().readByte();
        fourthPointPercent=cf.getReader().readByte();
        fifthPointPercent=cf.getReader().readByte();
        sixthPointPercent=cf.getReader().readByte();

        caliErrorCode=cf.getReader().readInt();
        caliStep=cf.getReader().readByte();
        status=cf.getReader().readByte();
    }

    public int getCaliStep() {
        return caliStep;
    }

    public int getFifthPointPercent() {
        return fifthPointPercent;
    }

    public int getFirstPointPercent() {
        return firstPointPercent;
    }

    public int getFourthPointPercent() {
        return fourthPointPercent;
    }

    public int getSecondPointPercent() {
        return secondPointPercent;
    }

    public int getSixthPointPercent() {
        return sixthPointPercent;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the thridPointPercent field, which holds the third percentage byte read by decode.
     */
    public int getThirdPointPercent() {
        return thridPointPercent;
    }

    @Override
    public String toString() {
        return "AckGetGimbalCaliState{" +
                "firstPointPercent=" + firstPointPercent +
                ", secondPointPercent=" + secondPointPercent +
                ", thridPointPercent=" + thridPointPercent +
                ", fourthPointPercent=" + fourthPointPercent +
                ", fifthPointPercent=" + fifthPointPercent +
                ", sixthPointPercent=" + sixthPointPercent +
                ", caliErrorCode=" + caliErrorCode +
                ", caliStep=" + caliStep +
                ", status=" + status +
                '}';
    }
}
