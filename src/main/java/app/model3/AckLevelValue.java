/*
 * Reads a reply whose body is one signed byte, stored as a level from -128 to 127.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckLevelValue extends X8BaseMessage {

    private int level;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.level = frame.getReader().readByte();
    }

    public int getLevel() {
        return level;
    }
}
