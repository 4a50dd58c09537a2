/*
 * Decodes an IMU reading: a type byte and a temperature byte, then nine 16-bit words for gyro,
 * acceleration and magnetic readings on X, Y and Z. decode reads them in that order after the
 * header, twenty payload bytes in all. The getters hand back the raw words, while type and
 * temperature are visible only through toString.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetIMUInfo extends X8BaseMessage {
    private short imuType;
    private short imuTemperature;
    private short gyroX;
    private short gyroY;
    private short gyroZ;
    private short accelX;
    private short accelY;
    private short accelZ;
    private short magX;
    private short magY;
    private short magZ;


    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        // getByte yields a signed byte, so the cast to short keeps the sign: a payload byte 0xF6
        // becomes -10, not 246.
        imuType = (short) commandFrame.getPayload().getByte();
        imuTemperature = (short) commandFrame.getPayload().getByte();
        // From here each axis takes two bytes: gyro at payload bytes 2 to 7, acceleration at 8 to
        // 13 and mag at 14 to 19.
        gyroX = commandFrame.getPayload().getShort();
        gyroY = commandFrame.getPayload().getShort();
        gyroZ = commandFrame.getPayload().getShort();
        accelX = commandFrame.getPayload().getShort();
        accelY = commandFrame.getPayload().getShort();
        accelZ = commandFrame.getPayload().getShort();
        magX = commandFrame.getPayload().getShort();
        magY = commandFrame.getPayload().getShort();
        magZ = commandFrame.getPayload().getShort();

    }

    public short getAccelX() {
        return accelX;
    }

    public short getAccelY() {
        return accelY;
    }

    public short getAccelZ() {
        return accelZ;
    }

    public short getGyroX() {
        return gyroX;
    }

    public short getGyroY() {
        return gyroY;
    }

    public short getGyroZ() {
        return gyroZ;
    }

    public short getMagX() {
        return magX;
    }

    public short getMagY() {
        return magY;
    }

    public short getMagZ() {
        return magZ;
    }

    @Override
    public String toString() {
        // The temperature is labelled iMUTempe, so searches in logs need that key rather than the
        // field name.
        return "AckGetIMUInfo{" +
                "imuType=" + imuType +
                ", iMUTempe=" + imuTemperature +
                ", gyroX=" + gyroX +
                ", gyroY=" + gyroY +
                ", gyroZ=" + gyroZ +
                ", accelX=" + accelX +
                ", accelY=" + accelY +
                ", accelZ=" + accelZ +
                ", magX=" + magX +
                ", magY=" + magY +
                ", magZ=" + magZ +
                '}';
    }
}
