/*
 * Holds one media packet in a 256 KiB Netty heap buffer, together with its timestamp, loss and
 * rect flags and a type that defaults to 2; reset clears the flags and buffer indices so the
 * object can be reused.
 */
package com.briritor.media;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class FPVPacket {
    ByteBuf  byteBuf = Unpooled.buffer(262144);
    public  long    pts = 0;
    public boolean  isLost = false;
    public boolean  isRect = false;
    public boolean  marker = false;

    public int      type;

    public FPVPacket(){type = 2;}

    void reset()
    {
        pts = 0;
        isLost = false;
        isRect = false;
        marker = false;
        byteBuf.clear();
    }

    public FPVPacket(int type) {
        this.type = type;
    }

    /**
     * Returns the backing array, not just the readable bytes; getDataLen tells how many bytes were
     * written.
     */
    public byte[] getData() {
        return byteBuf.array();
    }
    public int getDataLen()
    {
        return byteBuf.readableBytes();
    }

    public long getPts() {
        return pts;
    }

    public int getType() {
        return type;
    }


    public boolean isLost() {
        return isLost;
    }

    public boolean isRect() {
        return isRect;
    }

}
