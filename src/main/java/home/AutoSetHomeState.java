/*
 * Decodes the flight controller's home-point setting reply: parseBody reads the shared header
 * first, then the single state byte that getState and toString report.
 */
package home;

import app.model3.X8BaseMessage;
import protocol.frame.CommandFrame;

/**
 * The flight controller's home-point setting (group 4, message 40): one state byte.
 */
public class AutoSetHomeState extends X8BaseMessage {

    private int state;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        state = frame.getReader().readByte();
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "AutoSetHomeState{state=" + state + '}';
    }
}
