/*
 * Decodes a reply carrying a sensor type byte, a maintenance status byte and a four-byte error
 * code, after the base class parses the header. Getters expose only the status and the error code.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckCheckIMUException extends X8BaseMessage {
    private int sensorMaintainStatus;
    private int sensorType;
    private int errCode;


    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        // The type is read before the status, the reverse of the field declarations; only this
        // read order has to match the payload.
        sensorType = commandFrame.getPayload().getByte();
        sensorMaintainStatus = commandFrame.getPayload().getByte();
        errCode = commandFrame.getPayload().getInt();
    }

    public int getErrCode() {
        return errCode;
    }

    public int getSensorMaintainStatus() {
        return sensorMaintainStatus;
    }

    @Override
    public String toString() {
        return "AckCheckIMUException{" +
                "sensorMaintainSta=" + sensorMaintainStatus +
                ", sensorType=" + sensorType +
                ", errCode=" + errCode +
                '}';
    }
}
