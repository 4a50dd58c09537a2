package rc;

import app.model3.X8BaseMessage;
import protocol.frame.CommandFrame;

/**
 * The remote controller's stick report (group 11, message 2). Its first body byte holds the
 * flags; bit 1 asks for the frame to be kept in the flight record.
 */
public class RcStickData extends X8BaseMessage {

    private int flags;

    public void parse(CommandFrame frame) {
        super.parseHeader(frame);
        flags = frame.getReader().readByte() & 0xFF;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "RcStickData{flags=" + flags + '}';
    }
}
