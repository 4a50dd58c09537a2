/*
 * Reassembles RTP datagrams into media packets. execute reads each datagram's sequence number and
 * timestamp, waits for a first start fragment, then appends fragments to the current packet and
 * returns any packets this datagram completes. Because the previous sequence number, timestamp and
 * partly built packet carry over between calls, datagrams must be fed in arrival order to one
 * instance. checkEncodeFormat reads the NAL header after a start code to set the packet's type and
 * IDR flag.
 */
package com.briritor.media;

import app.util.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;

/**
 * 解析图像传输的数据
 *
 * <p>
 * 按RTP协议解析图传数据。
 */
public final class FPVUnpack {
    private static final String TAG = "FPVUnpack";
    /**
     * The 12-byte RTP header plus two more bytes; fragment payloads are copied from this offset.
     */
    private static final int HEAD_LENGTH = 14;

    private static final int RTP_HEAD_LENGTH = 12;
    /**
     * Milliseconds at the last start fragment that checkEncodeFormat accepted.
     */
    private long      previousIDRTime;
    /**
     * Sequence number of the previous packet; ptsPre of -1 means no start fragment has been seen yet.
     */
    private short   seqPre = -1;
    private long    ptsPre = -1;
    /**
     * Packet being assembled; each time one is emitted it is replaced by a new packet with the
     * same type.
     */
    private FPVPacket packet;

    public FPVUnpack(){
        packet = new FPVPacket(2);
    }

    /**
     * Requires 0x80 in the first byte and a 00 00 00 01 start code at bytes 14 to 17, then reads
     * the NAL header at byte 18. An H.264 SPS (for example 0x67 & 0x1f = 7) sets type 1 and IDR.
     * Otherwise the H.265 type is bits 1 to 6: 0x40 gives (0x40 & 0x7e) >> 1 = 32, which sets type
     * 2 and IDR and returns true. The other listed types only set type 2 and return false.
     */
    private boolean checkEncodeFormat(byte[] bytes) {
        if (bytes == null || bytes.length < 19) {
            return false;
        }
        if((byte)0x80 != bytes[0]) return false;
        if ((byte) 0x00 == bytes[HEAD_LENGTH] && (byte) 0x00 == bytes[15] && (byte) 0x00 == bytes[16]
                && (byte) 0x01 == bytes[17]) {

            // H.264 SPS
            int type_idc = bytes[18] & 0x1f;
            if (7 == type_idc) {
                packet.type = 1;
                packet.isIDR = true;
                return true;
            }

            // H.265 NAL单元类型
            int nalType = (bytes[18] & 0x7e) >> 1;

            if (32 == nalType || 33 == nalType || 34 == nalType || 39 == nalType || 19 == nalType || 1 == nalType) {
                packet.type = 2;
            }
            if (32 == nalType) {
                packet.isIDR = true;
                return true;
            }
        }
        return false;
    }
    public ArrayList<FPVPacket> execute(byte[] source) {
        if (source != null) {
            return execute(source, source.length);
        }

        return new ArrayList<>();
    }

    /**
     * Needs more than 14 bytes and a first byte of 128; otherwise it returns an empty list and
     * changes no state. One call returns zero, one or two packets: a flushed partial packet plus a
     * rect or an unfragmented packet.
     */
    public ArrayList<FPVPacket> execute(byte[] source, int actualLength) {
        ArrayList<FPVPacket>  packets = new ArrayList<>();
        if (source != null && actualLength > 0) {
            ByteBuf buffer = Unpooled.wrappedBuffer(source, 0, actualLength);
            if (HEAD_LENGTH < buffer.readableBytes() && 128 == buffer.getUnsignedByte(0)) {
                short  seq = buffer.getShort(2);
                long pts = buffer.getUnsignedInt(4);

                // Until a first datagram is accepted, only one of at least 19 bytes with 0x80 at
                // byte 13 starts the first packet; earlier datagrams yield nothing.
                if (-1 == ptsPre) {
                    if(actualLength >= HEAD_LENGTH + 5 && (byte)0x80 == source[13]) {
                        packet.byteBuf.writeBytes(source, HEAD_LENGTH, actualLength - HEAD_LENGTH);
                        packet.pts = pts;
                        seqPre = seq;
                        ptsPre = pts;
                        checkEncodeFormat(source);
                    }
                    return packets;
                } else {
                    // 按照后一个比前一个大一的规则
                    boolean isConsistent = (short) (seqPre + 1) == seq;
                    // The short cast makes wraparound count as consistent: seqPre 32767 plus one
                    // becomes -32768. A gap marks the packet being built as lost, and the flag
                    // stays until that packet is emitted.
                    if (!isConsistent) {
                        LogUtils.logDebug(TAG, "lost Packet seq: " + seq + ", seqPre:" + seqPre + ", pts: " + pts);
                        packet.isLost = true;
                    }

                    // A new timestamp while data is still buffered means the previous frame never
                    // got its end fragment, so that frame is emitted as it is and a new packet is
                    // started.
                    if (ptsPre != pts && packet.byteBuf.isReadable()) {
                        LogUtils.logDebug(TAG, "Packet error pts: " + pts + ", ptsPre:" + ptsPre);
                        packets.add(packet);
                        packet = new FPVPacket(packet.type);
                    }
                    // Updated before the payload is handled, so the next datagram is compared with
                    // this one whichever branch runs.
                    seqPre = seq;
                    ptsPre = pts;
                    // RTP头后一字节为124时为分包数据，否则为完整包
                    if (124 == buffer.getUnsignedByte(RTP_HEAD_LENGTH)) {
                            // 分包头为8时，单独作为Rect包输出
                            if (8 == buffer.getUnsignedByte(RTP_HEAD_LENGTH + 1)) {
                                // Any partly built packet is emitted first so the rect payload is
                                // not merged into it.
                                if ( packet.byteBuf.isReadable()) {
                                    LogUtils.logDebug(TAG, "Packet error pts: " + pts + ", ptsPre:" + ptsPre);
                                    packets.add(packet);
                                    packet = new FPVPacket(packet.type);
                                }
                                FPVPacket rectPacket = new FPVPacket(packet.type);
                                // copy gives the rect packet its own bytes, independent of source.
                                rectPacket.byteBuf = buffer.copy(HEAD_LENGTH, buffer.readableBytes() - HEAD_LENGTH);
                                rectPacket.pts = pts;
                                rectPacket.isRect = true;
                                packets.add(rectPacket);
                            } else {
                                int fragmentationPoint = 128;
                                // A start bit replaces the buffer with this payload and drops
                                // unfinished fragments; the packet object, including any lost
                                // flag, is kept.
                                if ((buffer.getUnsignedByte(RTP_HEAD_LENGTH + 1) & fragmentationPoint) > 0) {
                                    packet.byteBuf = Unpooled.buffer();
                                    packet.byteBuf.writeBytes(buffer.slice(HEAD_LENGTH, buffer.readableBytes() - HEAD_LENGTH));
                                    packet.pts = pts;
                                    if(checkEncodeFormat(source))
                                        previousIDRTime = System.currentTimeMillis();

                                } else if ( packet.byteBuf.isReadable()) {
                                    // Middle or end fragments are appended only after a start
                                    // fragment has been seen.
                                    packet.byteBuf.writeBytes(buffer, HEAD_LENGTH, buffer.readableBytes() - HEAD_LENGTH);
                                    int lastFragmentationPoint = 64;
                                    if ((buffer.getUnsignedByte(RTP_HEAD_LENGTH + 1) & lastFragmentationPoint) > 0) {
                                        // The frame completes only on an end fragment whose RTP
                                        // marker bit (top bit of byte 1) is also set; it takes
                                        // this datagram's timestamp.
                                        int marker = (buffer.getUnsignedByte(1) & 128);
                                        if (marker > 0) {
                                            packet.pts = pts;
                                            packets.add(packet);
                                            packet = new FPVPacket(packet.type);
                                        }
                                    }
                                } else {
                                    // A continuation fragment with no start fragment before it is
                                    // discarded.
                                    LogUtils.logDebug(TAG, "Packet error, byteBuf isEmpty, pts: " + pts);
                                }
                            }
                        } else {
                            // The unfragmented payload is copied from byte 12, so it keeps the
                            // byte after the RTP header; the packet being built is then replaced,
                            // dropping any partial fragments.
                            FPVPacket pack = new FPVPacket(packet.type);
                            pack.byteBuf = buffer.copy(RTP_HEAD_LENGTH, buffer.readableBytes() - RTP_HEAD_LENGTH);
                            pack.pts = pts;
                            packets.add(pack);

                            packet = new FPVPacket(packet.type);
                        }
                    }
            } else {
                LogUtils.logDebug(TAG, "data length error");
            }

        }
        return packets;
    }


    /**
     * Frame as returned by execute; only FPVUnpack sets its fields.
     */
    public  final static class FPVPacket {
        private ByteBuf         byteBuf = Unpooled.buffer();
        private long            pts = 0;
        private boolean         isLost = false;
        private boolean         isRect = false;
        private boolean         isIDR ;

        /**
         * 1 after an H.264 SPS was seen, otherwise 2; carried over to each replacement packet.
         */
        private int             type;

        public FPVPacket() {type = 2;}

        public FPVPacket(int type) {
            this.type = type;
        }

        /**
         * Returns a copy of the buffer's readable bytes.
         */
        public byte[] getData() {
            return ByteBufUtil.getBytes(byteBuf);
        }

        public long getPts() {
            return pts;
        }

        public int getType() {
            return type;
        }

        public boolean isIDR() {
            return isIDR;
        }

        public boolean isLost() {
            return isLost;
        }

        public boolean isRect() {
            return isRect;
        }

    }
}
