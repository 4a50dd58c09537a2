/*
 * Holds a frame body in a 1024-byte ByteBuffer with two separate cursors: the buffer's own
 * position, moved only by the write methods, marks how many bytes are filled, and the int position
 * is the read cursor. Reads are little-endian absolute gets, so they never move the buffer's
 * position. readBytes, the CRC methods and the header peeks work from offset 0 whatever the read
 * cursor holds.
 */
package protocol.frame;

import app.checksum.Crc32Util;

import java.nio.ByteBuffer;

public class PacketReader {
    /**
     * Writes past 1024 bytes throw BufferOverflowException.
     */
    public ByteBuffer buffer = ByteBuffer.allocate(1024);
    /**
     * Read cursor, starting at 0; setPosition and skip move it without bounds checks.
     */
    public int position;

    public byte readByte()
    {
        int i = 0x0 | buffer.get(0 + this.position) & 0xFF;
        this.position += 1;
        return (byte)i;
    }

    public int readInt()
    {
        // Least significant byte first: bytes 01 00 00 00 give 1.
        int i = 0x0 | buffer.get(3 + this.position) & 0xFF;
        i = i << 8 | buffer.get(2 + this.position) & 0xFF;
        i = i << 8 | buffer.get(1 + this.position) & 0xFF;
        i = i << 8 | buffer.get(0 + this.position) & 0xFF;
        this.position += 4;
        return i;
    }

    /**
     * Copies the written bytes into destination at offset, which needs offset plus length bytes of
     * room, and returns the CRC32 of those bytes.
     */
    public int copyBytesWithCrc(byte[] destination, int offset) {
        int length = getBufferPosition();
        byte[] tempBuffer = new byte[length];
        System.arraycopy(buffer.array(), 0, tempBuffer, 0, length);
        System.arraycopy(buffer.array(), 0, destination, offset, length);
        return Crc32Util.checksum(tempBuffer, length);
    }

    /**
     * Returns the same CRC32 as copyBytesWithCrc without copying anywhere; neither cursor moves.
     */
    public int readCheckedBytes() {
        int bufferLength = getBufferPosition();
        byte[] copyArray = new byte[bufferLength];
        System.arraycopy(buffer.array(), 0, copyArray, 0, bufferLength);
        int checksum = Crc32Util.checksum(copyArray, bufferLength);
        return checksum;
    }

    public long readLong()
    {
        long l = 0L | buffer.get(7 + position) & 0xFFL;
        l = l << 8 | buffer.get(6 + position) & 0xFFL;
        l = l << 8 | buffer.get(5 + position) & 0xFFL;
        l = l << 8 | buffer.get(4 + position) & 0xFFL;
        l = l << 8 | buffer.get(3 + position) & 0xFFL;
        l = l << 8 | buffer.get(2 + position) & 0xFFL;
        l = l << 8 | buffer.get(1 + position) & 0xFFL;
        l = l << 8 | 0xFF & buffer.get(0 + position);
        position += 8;
        return l;
    }

    public byte[] readBytes()
    {
        // All written bytes from 0, whatever the read cursor holds.
        int j = getBufferPosition();
        byte[] bytes = new byte[j];
        System.arraycopy(buffer.array(), 0, bytes, 0, j);
        return bytes;
    }

    public short readShort()
    {
        // Bytes 34 12 give 0x1234.
        int f = 0x0 | buffer.get(1 + position) & 0xFF;
        short s =  (short)(f << 8 | buffer.get(0 + position) & 0xFF);
        position += 2;
        return s;
    }

    public void writeByte(byte value)
    {
        buffer.put(value);
    }

    public Double readDouble()
    {
        return Double.longBitsToDouble(readLong());
    }

    public float readFloat()
    {
        return Float.intBitsToFloat(readInt());
    }

    public int peekFirstByte() {
        return  buffer.get(0) & 0xFF;
    }

    public int peekSecondByte() {
        return  buffer.get(1) & 0xFF;
    }

    public int peekPackedField() {
        // Top nibble of byte 2 as bits 0 to 3 and byte 3 as bits 4 to 11: byte 2 0x21 and byte 3
        // 0x03 give 0x32.
        return (buffer.get(2) >> 4 & 0xF) | (buffer.get(3) & 0xFF) << 4;
    }

    public int peekLowNibble() {
        return buffer.get(2) & 0xF;
    }

    public void writeBytes(byte[] bytes)
    {
        this.buffer.put(bytes);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getBufferPosition() {
        return this.buffer.position();
    }

    public byte[] readRemaining() {
        // Takes the bytes between the read cursor and the written end and moves the cursor past
        // them; a cursor at or past the end gives an empty array.
        int length = getBufferPosition() - position;
        byte[] bytes = new byte[Math.max(length, 0)];
        System.arraycopy(buffer.array(), position, bytes, 0, bytes.length);
        position += bytes.length;
        return bytes;
    }

    public void skip(int count) {
        position += count;
    }

    // The 4-byte message header: group, message id, then a 4-bit version and a 12-bit msgRpt.
    public int readGroupId() {
        return peekFirstByte();
    }

    public int readMsgId() {
        return peekSecondByte();
    }

    public int readVersion() {
        return peekLowNibble();
    }

    public int readMsgRpt() {
        return peekPackedField();
    }

    public byte getByte() {
        return readByte();
    }

    public short getShort() {
        return readShort();
    }

    public int getInt() {
        return readInt();
    }

    public float getFloat() {
        return readFloat();
    }

    public double getDouble() {
        return readDouble();
    }
}
