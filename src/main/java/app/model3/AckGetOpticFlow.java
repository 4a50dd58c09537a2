/*
 * Reads a single byte and turns it into an on/off flag.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetOpticFlow extends X8BaseMessage {

    boolean open;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // Only the value 1 counts as on. A byte of 0, 2 or -1 gives false.
        this.open = frame.getReader().readByte() == 1;
    }

    @Override
    public String toString() {
        return "AckGetOpticFlow{" +
                "isOpen=" + open +
                '}';
    }
}
