package protocol.frame;

import app.util.Crc16;

/**
 * Fixed 16-byte header, with multi-byte fields little-endian. Bytes: 0 magic, 1-2 version and
 * length, 3 flags/target/sender, 4 deviceId, 5 channel, 6 extra, 7 subType, 8-9 seqNo, 10-11
 * CRC16, 12-15 sequence.
 * Module ids (ModuleType ordinals 0-12) do not fit the 3-bit fields of byte 3, so they sit in
 * whole bytes: the source module in byte 6 (extra), the target module in byte 7 (subType); byte
 * 5 (channel) holds the frame type. The group and message id of a frame are the first two body
 * bytes, which the parser copies into type and cmd.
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
        // Bits 0-4 hold the version and bits 6-15 the total length. Version 4 with length 20
        // gives 0x0504, written as 04 05.
        this.packedWord = (short)((short)(this.version & 0x1F) | (short)((this.totalLength & 0x3FF) << 6));
        bytes[1] = (byte)(this.packedWord & 0xFF);
        bytes[2] = (byte)(this.packedWord >> 8 & 0xFF);
        // flags in bits 0-1, targetId in bits 2-4, senderId in bits 5-7.
        this.packedFlags = (byte)((this.flags & 0x3) | this.targetId << 2 & 0x1C | this.senderId << 5 & 0xE0);
        bytes[3] = this.packedFlags;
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

    private byte type;
    private byte cmd;
    private byte retryCount;

    public byte getType() {
        return type;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public int srcId() {
        return extra & 0xFF;
    }

    public int desId() {
        return subType & 0xFF;
    }

    /**
     * The module that sent this frame and its device id: for a reply, the module the request went
     * to.
     */
    public int getModuleId() {
        return srcId();
    }

    public void setSourceModule(byte module) {
        this.extra = module;
    }

    public void setTargetModule(byte module) {
        this.subType = module;
    }

    public void setDestModule(byte module) {
        setTargetModule(module);
    }

    public void setFrameType(byte frameType) {
        this.channel = frameType;
    }

    public void setFlag(byte flag) {
        setFlags(flag);
    }

    /**
     * Not sent: how many times the frame goes out before its request counts as failed.
     */
    public byte getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(byte retryCount) {
        this.retryCount = retryCount;
    }

    public int getSequence() {
        return sequence;
    }

    public int getTotalLength() {
        return totalLength;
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
