/*
 * Reads a reply whose body is one signed byte holding a mode number, returned through getMode.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetRcMode extends X8BaseMessage {
    int mode;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.mode = frame.getReader().readByte();
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "AckGetRcMode{" +
                "mode=" + mode +
                '}';
    }
}
