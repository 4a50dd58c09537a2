/*
 * Reads a reply whose body is one signed byte, stored as an int flag value.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckFlagValue extends X8BaseMessage {
    private int flags;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.flags = frame.getReader().readByte();
    }


}
