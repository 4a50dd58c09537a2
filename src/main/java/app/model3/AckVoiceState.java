/*
 * Decodes a voice playback status: stream id, play type, volume, status and percent as signed
 * bytes, then a signed 16-bit error code, 7 bytes after the header.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckVoiceState extends X8BaseMessage{

    private byte streamId;
    private byte playType;
    private byte volume;
    private byte status;
    private byte percent;
    private short errCode;

    public void parseVoiceState(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        streamId = commandFrame.payload().readByte();
        playType = commandFrame.payload().readByte();
        volume = commandFrame.payload().readByte();
        status = commandFrame.payload().readByte();
        percent = commandFrame.payload().readByte();
        errCode = commandFrame.payload().readShort();
    }

    public byte getPercent() {
        return percent;
    }

    public byte getPlayType() {
        return playType;
    }

    public byte getStatus() {
        return status;
    }

    public byte getStreamId() {
        return streamId;
    }

    /**
     * Prints volume before play type, unlike wire order. Volume and the error code have no getter
     * and appear only here.
     */
    @Override
    public String toString() {
        return "AckVoiceState{" +
                "streamId=" + streamId +
                ", volume=" + volume +
                ", status=" + status +
                ", percent=" + percent +
                ", playType=" + playType +
                ", errCode=" + errCode +
                '}';
    }
}
