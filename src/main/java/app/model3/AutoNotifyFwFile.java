/*
 * Reads a notification with a retransmit byte, a 32-bit offset and a 32-bit maximum offset, in
 * that order.
 */
package app.model3;

import protocol.frame.CommandFrame;

/**
 * 自动升级 飞控通知应答
 */
public class AutoNotifyFwFile extends X8BaseMessage {

    private byte retrans;

    /**
     * 升级包偏移量
     */
    private long offset;

    /**
     * 升级包文件的最大偏移量
     */
    private int maxOffset;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        retrans = frame.getReader().readByte();
        // readInt is widened to long with its sign kept. A raw 0xFFFFFFFF therefore gives -1, not
        // 4294967295.
        offset = frame.getReader().readInt();
        maxOffset = frame.getReader().readInt();
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public long getOffset() {
        return offset;
    }

    public byte getRetrans() {
        return retrans;
    }

    @Override
    public String toString() {
        return "AutoNotifyFwFile{" +
                "retrans=" + retrans +
                ", offset=" + offset +
                ", maxOffset=" + maxOffset +
                '}';
    }
}
