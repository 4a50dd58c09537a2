/*
 * Takes its status from the header's report code. It reads no body bytes.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckUpdateSystemStatus extends X8BaseMessage {

    private int status;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // This must follow parseHeader, because getMsgRpt is filled in by that call.
        status = getMsgRpt();
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "AckUpdateSystemStatus{" +
                "status=" + status +
                '}';
    }
}
