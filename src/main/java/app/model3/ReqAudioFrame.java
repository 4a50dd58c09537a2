/*
 * Reads an audio frame request: a stream id byte, then a frame index read as a signed short and
 * widened to int, so raw 0xFFFF gives -1.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class ReqAudioFrame extends X8BaseMessage{

    private byte streamId;
    private int index;

    public void parseAudioFrame(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        streamId = commandFrame.payload().readByte();
        index = commandFrame.payload().readShort();
    }

    public int getIndex() {
        return index;
    }

    public byte getStreamId() {
        return streamId;
    }

    @Override
    public String toString() {
        return "ReqAudioFrame{" +
                "streamId=" + streamId +
                ", index=" + index +
                '}';
    }
}
