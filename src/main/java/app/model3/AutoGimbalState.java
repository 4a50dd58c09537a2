/*
 * Decodes a gimbal state of an error code, a state byte and roll, pitch and yaw words. That is ten
 * payload bytes, with one padding byte after the state. All values are kept raw with no scaling,
 * and the signed shorts are widened into int fields.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AutoGimbalState extends X8BaseMessage {
    private int errorCode;
    private int stateCode;
    private int rollAngle;
    private int pitchAngle;
    private int yawAngle;

    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        // A signed short widened to int, so an error word 0x8001 arrives as -32767. Bit tests on
        // the code still work, but range checks must allow for negative values.
        errorCode = commandFrame.getPayload().getShort();
        stateCode = commandFrame.getPayload().getByte();
        // skip one unused byte
        commandFrame.getPayload().getByte();
        // The skipped byte keeps these three words at payload offsets 4, 6 and 8.
        rollAngle = commandFrame.getPayload().getShort();
        pitchAngle = commandFrame.getPayload().getShort();
        yawAngle = commandFrame.getPayload().getShort();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getPitchAngle() {
        return pitchAngle;
    }

    public int getRollAngle() {
        return rollAngle;
    }

    public int getYawAngle() {
        return yawAngle;
    }

    @Override
    public String toString() {
        return "AutoGimbalState{" +
                "errorCode=" + errorCode +
                ", stateCode=" + stateCode +
                ", rollAngle=" + rollAngle +
                ", pitchAngle=" + pitchAngle +
                ", yawAnagle=" + yawAngle +
                '}';
    }
}
