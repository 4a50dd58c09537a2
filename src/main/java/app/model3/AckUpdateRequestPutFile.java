/*
 * Reads the header and then one 32-bit maximum offset for the upload.
 */
package app.model3;

import protocol.frame.CommandFrame;

/**
 * 自动升级 请求上传
 */
public class AckUpdateRequestPutFile extends X8BaseMessage {

    /**
     * 升级包文件最大偏移量
     */
    private int maxOffset;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The value is signed, so readings of 0x80000000 and above become negative.
        maxOffset = frame.getReader().readInt();
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    @Override
    public String toString() {
        return "AckUpdateRequestPutFile{" +
                "maxOffset=" + maxOffset +
                '}';
    }
}
