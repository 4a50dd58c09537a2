/*
 * Decodes a parameter type byte followed by a float value, which is widened to double on
 * assignment.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetAttitudeParam extends X8BaseMessage {

    private int type;
    private double value;

    public AckGetAttitudeParam() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        type=cf.getReader().readByte();
        value=cf.getReader().readFloat();
    }
}
