/*
 * Decodes a remote-controller calibration report: progress and status bytes, a 16-bit command
 * status, then six 16-bit channel readings rc0 to rc5. The bytes are sign-extended into ints, and
 * the shorts are kept as read.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckRcCalibrationState extends X8BaseMessage {

    private int progress;
    private int status;

    private short cmdStatus;

    private short rc0;
    private short rc1;
    private short rc2;
    private short rc3;
    private short rc4;

    private short rc5;

    public AckRcCalibrationState() {
    }

    /**
     * The read order matches the payload: two bytes, then seven shorts. rc5 is consumed last and
     * appears only in toString.
     */
    public void decode(CommandFrame cf) {
        super.parseHeader(cf);

        progress=cf.getReader().readByte();
        status=cf.getReader().readByte();

        cmdStatus=cf.getReader().readShort();

        rc0=cf.getReader().readShort();
        rc1=cf.getReader().readShort();
        rc2=cf.getReader().readShort();
        rc3=cf.getReader().readShort();
        rc4=cf.getReader().readShort();
        rc5=cf.getReader().readShort();
    }

    public short getCmdStatus() {
        return cmdStatus;
    }

    public int getProgress() {
        return progress;
    }

    public short getRc0() {
        return rc0;
    }

    public short getRc1() {
        return rc1;
    }

    public short getRc2() {
        return rc2;
    }

    public short getRc3() {
        return rc3;
    }

    public short getRc4() {
        return rc4;
    }

    public int getStatus() {
        return status;
    }


    @Override
    public String toString() {
        return "AckRcCilbrationState{" +
                "progress=" + progress +
                ", status=" + status +
                ", cmdStatus=" + cmdStatus +
                ", rc0=" + rc0 +
                ", rc1=" + rc1 +
                ", rc2=" + rc2 +
                ", rc3=" + rc3 +
                ", rc4=" + rc4 +
                ", rc5=" + rc5 +
                '}';
    }
}
