/*
 * Reads a reply whose body is one 32-bit float and returns it unchanged through getValue.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFloatValue extends X8BaseMessage {
    float value;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.value = frame.getReader().readFloat();
    }


    public float getValue() {
        return value;
    }
}
