/*
 * Decodes three signed bytes after the header: a mode, the current shot number and the total shot
 * count. The getters return the raw bytes, and mode is reported only through toString.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckPanoramaPhotographType extends X8BaseMessage {

    private byte mode;
    private byte currentNum;
    private byte totalNum;

    public AckPanoramaPhotographType() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        mode=cf.getReader().readByte();
        currentNum=cf.getReader().readByte();
        totalNum=cf.getReader().readByte();
    }

    public byte getCurrentNum() {
        return currentNum;
    }

    public byte getTotalNum() {
        return totalNum;
    }

    @Override
    public String toString() {
        return "AckPanoramaPhotographType{" +
                "mode=" + mode +
                ", currentNum=" + currentNum +
                ", totalNum=" + totalNum +
                '}';
    }
}
