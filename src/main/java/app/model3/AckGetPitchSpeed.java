/*
 * Reads a reply whose body is one signed byte holding a speed value. It is not masked, so the
 * range is -128 to 127.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetPitchSpeed extends X8BaseMessage {
    int speed;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.speed = frame.getReader().readByte();
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "AckGetPitchSpeed{" +
                "speed=" + speed +
                '}';
    }
}
