/*
 * Reads a reply whose body is one signed byte holding a mode number.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckGetPilotMode extends X8BaseMessage {
    int pilotMode;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        pilotMode = frame.getReader().readByte();
    }

    public int getPilotMode() {
        return pilotMode;
    }

    @Override
    public String toString() {
        // The label says AckGetFcParam, the same label that AckFcParamFlags uses.
        return "AckGetFcParam{, pilotMode=" + pilotMode + "}";
    }

}
