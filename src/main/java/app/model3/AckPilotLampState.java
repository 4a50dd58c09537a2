package app.model3;

import protocol.frame.CommandFrame;

/**
 * The flight controller's pilot-lamp state: its brightness, 0 when off.
 */
public class AckPilotLampState extends X8BaseMessage {

    private short brightness;

    public short getBrightness() {
        return brightness;
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.brightness = frame.getReader().readShort();
    }
}
