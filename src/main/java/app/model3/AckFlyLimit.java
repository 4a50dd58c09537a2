/*
 * Decodes flight limits after the common header: radius, speed and altitude as signed 16-bit
 * values, then a yaw mode byte and a states byte.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFlyLimit extends X8BaseMessage {
    private int radius;
    private int speed;
    private int altitude;
    private int yawMode;
    private int states;

    public AckFlyLimit() {
    }

    /**
     * The order is fixed by the payload: the three shorts come first and the two single bytes
     * follow, so moving any read shifts every later field.
     */
    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        this.radius = cf.getReader().readShort();
        this.speed = cf.getReader().readShort();
        this.altitude = cf.getReader().readShort();
        this.yawMode = cf.getReader().readByte();
        this.states = cf.getReader().readByte();
    }

    public int getRadius() {
        return this.radius;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getStates() {
        return this.states;
    }

    public String toString() {
        return "{radius=" + this.radius + ", speed=" + this.speed + ", altitude=" + this.altitude + ", yawMode=" + this.yawMode + ", states=" + this.states + '}';
    }
}
