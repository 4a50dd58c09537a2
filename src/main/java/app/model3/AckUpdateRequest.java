/*
 * Reads only the header and treats a header report code of 0 as success.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckUpdateRequest extends X8BaseMessage{

    public boolean isSuccess(){
        // getMsgRpt comes from the inherited header, so this is meaningful only after parseBody
        // has run.
        return getMsgRpt() == 0;
    }

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
    }

    @Override
    public String toString() {
        return "AckUpdateRequest{" +
                "getMsgRpt():" + getMsgRpt() +
                '}';
    }
}
