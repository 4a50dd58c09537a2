/*
 * Base for the reply types here. parseHeader takes the source and destination ids from the frame
 * header, then reads version, group id, message id and report code from the payload and skips four
 * bytes, leaving the cursor at the message body. Subclasses call it first and then read their own
 * fields in order. It also holds the callback shared by getReader and setReader.
 */
package app.model3;

import app.callback2.ResultCallback2;
import protocol.frame.CommandFrame;
import app.message.MessageBase;

public abstract class X8BaseMessage extends MessageBase {

    private ResultCallback2 reader;
    private int srcId;
    private int desId;
    private int protocolVersion;
    private int groupId;
    private int msgId;
    private int msgRpt;

    //Read message header
    protected void parseHeader(CommandFrame frame) {
        srcId = frame.header().srcId();
        desId = frame.header().desId();
        protocolVersion = frame.payload().readVersion();
        groupId = frame.payload().readGroupId();
        msgId = frame.payload().readMsgId();
        msgRpt = frame.payload().readMsgRpt();
        // Skipping these four bytes puts each subclass's first read at offset 0 of its body.
        frame.payload().skip(4);
    }

    /**
     * AckMediaFileRequestSend returns this value as its status.
     */
    @Override
    public int getMsgRpt() {
        return msgRpt;
    }

    @Override
    public int getSrcId() {
        return srcId;
    }

    @Override
    public ResultCallback2 getReader() {
        return reader;
    }

    @Override
    public void setReader(ResultCallback2 reader) {
        this.reader = reader;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getMsgId() {
        return msgId;
    }

    protected byte[] readPayload(CommandFrame frame) {
        return frame.payload().readBytes();
    }


    @Override
    public String toString() {
        return "X8BaseMessage{" +
                "srcId=" + srcId +
                ", desId=" + desId +
                ", version=" + protocolVersion +
                ", groupID=" + groupId +
                ", msgId=" + msgId +
                ", msgRpt=" + msgRpt +
                '}';
    }
}
