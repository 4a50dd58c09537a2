package protocol.frame;

import app.util.Crc16;

/**
 * Fixed 16-byte header, with multi-byte fields little-endian. Bytes: 0 magic, 1-2 version and
 * length, 3 flags/target/sender, 4 deviceId, 5 channel, 6 extra, 7 subType, 8-9 seqNo, 10-11
 * CRC16, 12-15 sequence.
 */
public class PacketHeader {

    public static byte magic = (byte)0xFE;
    private int totalLength;
    private byte targetId;
    private int timestamp;
    private int sequence;
    private short packedWord;

    private byte packedFlags;
    private byte version = 4;
    private byte deviceId;
    private byte subType;
    private byte extra;
    private short seqNo;
    private byte senderId;
    private byte flags;
    private int checksum;
    private byte channel;

    /**
     * toBytes fills and returns this same array, so each call overwrites the last result; a caller
     * that keeps one must copy it.
     */
    byte[] buffer = new byte[16];
    public byte[] toBytes() {
        byte[] bytes = this.buffer;
        bytes[0] = magic;
        // Bits 0-4 hold the version and bits 6-14 the total length. Only 9 length bits are kept,
        // so values above 511 wrap. Version 4 with length 20 gives 0x0504, written as 04 05.
        this.packedWord = (short)((short)(this.version & 0x1F) | (short)((this.totalLength & 0x1FF) << 6));
        bytes[1] = (byte)(this.packedWord & 0xFF);
        bytes[2] = (byte)(this.packedWord >> 8 & 0xFF);
        // Masks are applied without shifting, so targetId must already sit in bits 2-4, senderId
        // in bits 5-7 and flags in bits 0-1.
        this.packedFlags = (byte)((this.flags & 0x3) | this.targetId & 0x1C | this.senderId & 0xE0);
        bytes[3] = (byte)this.packedFlags;
        bytes[4] = this.deviceId;
        bytes[5] = this.channel;
        bytes[6] = this.extra;
        bytes[7] = this.subType;
        bytes[8] = (byte)(this.seqNo & 0xFF);
        bytes[9] = (byte)(this.seqNo >> 8 & 0xFF);
        // Computed after bytes 0-9 are written, with length 10. Any value set through setChecksum
        // is replaced here.
        this.checksum = Crc16.calculate(bytes, 10);
        bytes[10] = (byte)(this.checksum & 0xFF);
        bytes[11] = (byte)(this.checksum >> 8 & 0xFF);
        bytes[12] = (byte)(this.sequence & 0xFF);
        bytes[13] = (byte)(this.sequence >> 8 & 0xFF);
        bytes[14] = (byte)(this.sequence >> 16 & 0xFF);
        bytes[15] = (byte)(this.sequence >> 24 & 0xFF);
        return bytes;
    }

    public boolean isSequence(int value) {
        return value == this.sequence;
    }

    public int getBodyLength()
    {
        // Total length minus the 16-byte header.
        return this.totalLength - 16;
    }

    public byte getChannel()
    {
        return this.channel;
    }

    public short getSeqNo() {
        return this.seqNo;
    }

    public byte getDeviceId() {
        return this.deviceId;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public void setChecksum(int checksum)
    {
        this.checksum = checksum;
    }

    public void setChannel(byte channel)
    {
        this.channel = channel;
    }

    public void setSenderId(byte senderId)
    {
        this.senderId = senderId;
    }

    public void setTotalLength(int totalLength)
    {
        this.totalLength = totalLength;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp =  timestamp;
    }

    public void setTargetId(byte targetId)
    {
        this.targetId = targetId;
    }

    public void setExtra(byte extra)
    {
        this.extra = extra;
    }

    public void setSubType(byte subType)
    {
        this.subType = subType;
    }

    public void setSeqNo(short seqNo)
    {
        this.seqNo = seqNo;
    }

    public void setDeviceId(byte deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setFlags(byte flags)
    {
        this.flags = flags;
    }

    public void setVersion(byte version)
    {
        this.version = version;
    }
}
