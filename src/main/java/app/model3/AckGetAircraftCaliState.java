/*
 * Decodes a calibration status report. It reads four single bytes for sensor type, calibration
 * type, step and status, then an int error code, then six per-point percentages. Every byte field
 * is sign-extended into its int, so raw values above 127 come out negative. The four public
 * constants are plain per-instance values, and decode does not consult them.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetAircraftCaliState extends X8BaseMessage {

    private int sensorType;
    private int caliType;
    private int caliStep;
    private int status;
    private int caliErrorCode;
    private int firstPointPercent;
    private int secondPointPercent;
    private int thirdPointPercent;
    private int fourthPointPercent;
    private int fifthPointPercent;
    private int sixthPointPercent;

    public final int codeOne=1;
    public final int codeTwo=2;
    public final int codeThree=-126;
    public final int codeFour=-125;

    public AckGetAircraftCaliState() {

    }

    /**
     * The reads follow the payload order: four bytes, the int error code, then the six
     * percentages. Moving one read shifts every field after it.
     */
    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        sensorType=cf.getReader().readByte();
        caliType=cf.getReader().readByte();
        caliStep=cf.getReader().readByte();
        status=cf.getReader().readByte();
        caliErrorCode=cf.getReader().readInt();
        firstPointPercent=cf.getReader().readByte();
        secondPointPercent=cf.getReader().readByte();
        thirdPointPercent=cf.getReader().readByte();
        fourthPointPercent=cf.getReader().readByte();
        fifthPointPercent=cf.getReader().readByte();
        sixthPointPercent=cf.getReader().readByte();
    }

    /**
     * Returns the signed step. A raw byte 0x82 comes back as -126 here, while toString masks it
     * and prints 130.
     */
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

    public int getThirdPointPercent() {
        return thirdPointPercent;
    }

    @Override
    public String toString() {
        return "AckGetAircrftCalistate{" +
                "sensorType=" + sensorType +
                ", caliType=" + caliType +
                ", caliStep=" + (caliStep&0xff) +
                ", status=" + status +
                ", caliErrorCode=" + caliErrorCode +
                ", firstPointPercent=" + firstPointPercent +
                ", secondPointPercent=" + secondPointPercent +
                ", thridPointPercent=" + thirdPointPercent +
                ", fourthPointPercent=" + fourthPointPercent +
                ", fifthPointPercent=" + fifthPointPercent +
                ", sixthPointPercent=" + sixthPointPercent +
                '}';
    }
}
