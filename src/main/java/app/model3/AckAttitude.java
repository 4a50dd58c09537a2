/*
 * Reads an attitude reply: a status byte, then pitch, roll and yaw as 32-bit floats that are
 * widened to double.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckAttitude extends X8BaseMessage {


    private double pitchAngle;

    private double rollAngle;

    private double yawAngle;

    private int status;

    public double getPitchAngle() {
        return pitchAngle;
    }

    public double getRollAngle() {
        return rollAngle;
    }

    public double getYawAngle() {
        return yawAngle;
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The status byte comes before the angles on the wire, so it must be read first even
        // though it has no getter.
        this.status = frame.getReader().readByte();
        this.pitchAngle = frame.getReader().readFloat();

        this.rollAngle = frame.getReader().readFloat();

        this.yawAngle = frame.getReader().readFloat();
    }
}
