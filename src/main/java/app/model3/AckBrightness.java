/*
 * Reads a reply that carries a single brightness value, stored as a signed 16-bit short.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckBrightness extends X8BaseMessage {

    private short brightness;


    public short getBrightness() {
        return brightness;
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The short is kept signed, so values above 0x7FFF read as negative.
        this.brightness = frame.getReader().readShort();
    }

    @Override
    public String toString() {
        return "AckFC0x13{" +
                "brightness=" + brightness +
                '}';
    }
}
