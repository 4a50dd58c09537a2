/*
 * Reads the file id from a send-request reply and reports the header's report field as the reply
 * status.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckMediaFileRequestSend extends X8BaseMessage{


    /**
     * Has no getter; it is visible only through toString.
     */
    private short fileId;

    public void parseFileId(CommandFrame frame){
        super.parseHeader(frame);
        fileId = frame.payload().readShort();
    }

    /**
     * The reply's status, 0 when the camera sends the data.
     */
    public int getStatus() {
        return getMsgRpt();
    }

    @Override
    public String toString() {
        return "AckMediaFileRequestSend{" +
                "fileID=" + fileId +
                '}';
    }
}
