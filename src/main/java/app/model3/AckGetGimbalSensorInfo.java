/*
 * Decodes a gimbal sensor snapshot of twenty-three signed 16-bit words: gyro, gyro variance and
 * acceleration on three axes, IU/IV and HallX/HallY pairs for each of three motors, a temperature
 * and a reserved word. decode fills every field from the payload in one fixed sequence after the
 * header is parsed. The getters return the raw shorts with no scaling.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetGimbalSensorInfo extends X8BaseMessage {
    /**
     * Each field holds one raw signed word, range -32768 to 32767, exactly as it arrives in the
     * payload.
     */
    private short gyroX;
    private short gyroY;
    private short gyroZ;
    private short accelerationX;
    private short accelerationY;
    private short accelerationZ;
    /**
     * Declared after the accelerations but read before them. Declaration order has no effect; only
     * the order of the reads in decode matters.
     */
    private short gyroVarianceX;
    private short gyroVarianceY;
    private short gyroVarianceZ;
    private short motor1IU;
    private short motor1IV;
    private short motor2IU;
    private short motor2IV;
    private short motor3IU;
    private short motor3IV;
    private short motor1HallX;
    private short motor1HallY;
    private short motor2HallX;
    private short motor2HallY;
    private short motor3HallX;
    private short motor3HallY;
    private short temp;
    private short reserved;

    /**
     * Consumes 46 payload bytes, 23 shorts of two bytes each, after the header. Reordering any
     * read would shift every later value into the wrong field.
     */
    public void decode(CommandFrame frame) {
        super.parseHeader(frame);
        gyroX = frame.getPayload().getShort();
        gyroY = frame.getPayload().getShort();
        gyroZ = frame.getPayload().getShort();
        // The variance words come straight after the gyro words at payload bytes 0 to 5, so they
        // take bytes 6 to 11.
        gyroVarianceX = frame.getPayload().getShort();
        gyroVarianceY = frame.getPayload().getShort();
        gyroVarianceZ = frame.getPayload().getShort();
        // Accelerations take payload bytes 12 to 17.
        accelerationX = frame.getPayload().getShort();
        accelerationY = frame.getPayload().getShort();
        accelerationZ = frame.getPayload().getShort();
        // IU and IV alternate for motor 1, then motor 2, then motor 3, filling bytes 18 to 29.
        motor1IU = frame.getPayload().getShort();
        motor1IV = frame.getPayload().getShort();
        motor2IU = frame.getPayload().getShort();
        motor2IV = frame.getPayload().getShort();
        motor3IU = frame.getPayload().getShort();
        motor3IV = frame.getPayload().getShort();
        // The Hall X and Y pairs follow the same motor order, at bytes 30 to 41.
        motor1HallX = frame.getPayload().getShort();
        motor1HallY = frame.getPayload().getShort();
        motor2HallX = frame.getPayload().getShort();
        motor2HallY = frame.getPayload().getShort();
        motor3HallX = frame.getPayload().getShort();
        motor3HallY = frame.getPayload().getShort();
        // Temperature at bytes 42 and 43 and the reserved word at 44 and 45 end the payload.
        temp = frame.getPayload().getShort();
        reserved = frame.getPayload().getShort();
    }

    public short getMotor3HallX() {
        return motor3HallX;
    }

    public short getMotor3HallY() {
        return motor3HallY;
    }

    public short getMotor3IU() {
        return motor3IU;
    }

    public short getMotor3IV() {
        return motor3IV;
    }

    public short getTemp() {
        return temp;
    }

    /**
     * The only way to read the trailing word, since toString leaves it out.
     */
    public short getReserved() {
        return reserved;
    }

    public short getAccelerationX() {
        return accelerationX;
    }

    public short getAccelerationY() {
        return accelerationY;
    }

    public short getAccelerationZ() {
        return accelerationZ;
    }

    public short getGyroVarianceX() {
        return gyroVarianceX;
    }

    public short getGyroVarianceY() {
        return gyroVarianceY;
    }

    public short getGyroVarianceZ() {
        return gyroVarianceZ;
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

    public short getMotor1HallX() {
        return motor1HallX;
    }

    public short getMotor1HallY() {
        return motor1HallY;
    }

    public short getMotor1IU() {
        return motor1IU;
    }

    public short getMotor1IV() {
        return motor1IV;
    }

    public short getMotor2HallX() {
        return motor2HallX;
    }

    public short getMotor2HallY() {
        return motor2HallY;
    }

    public short getMotor2IU() {
        return motor2IU;
    }

    public short getMotor2IV() {
        return motor2IV;
    }

    @Override
    public String toString() {
        // Prints fields in declaration order rather than read order, so a logged line does not
        // mirror the byte layout.
        return "AckGetGimbalSensorInfo{" +
                "gyroX=" + gyroX +
                ", gyroY=" + gyroY +
                ", gyroZ=" + gyroZ +
                ", accelerationX=" + accelerationX +
                ", accelerationY=" + accelerationY +
                ", accelerationZ=" + accelerationZ +
                ", gyroVarianceX=" + gyroVarianceX +
                ", gyroVarianceY=" + gyroVarianceY +
                ", gyroVarianceZ=" + gyroVarianceZ +
                ", motor1IU=" + motor1IU +
                ", motor1IV=" + motor1IV +
                ", motor2IU=" + motor2IU +
                ", motor2IV=" + motor2IV +
                ", motor3IU=" + motor3IU +
                ", motor3IV=" + motor3IV +
                ", motor1HallX=" + motor1HallX +
                ", motor1HallY=" + motor1HallY +
                ", motor2HallX=" + motor2HallX +
                ", motor2HallY=" + motor2HallY +
                ", motor3HallX=" + motor3HallX +
                ", motor3HallY=" + motor3HallY +
                ", temp=" + temp +
                '}';
    }
}
