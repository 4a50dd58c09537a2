/*
 * Unpacks one chunk of a media file download from a raw byte array: a file id, the chunk's byte
 * offset in the file, its length and the chunk data. Numbers are little-endian and start at index
 * 1, and the data starts at index 9.
 */
package app.model3;

import app.util.BytesToHex;
import com.briritor.host.HostLogBack;

public class MediaFileDownloadPacket {
    private short fileId;
    private int offset;
    private short playDataSize;
    private byte[] data;

    public int readInt(int i, byte[] bArr) {
        // Example: bytes 0x10 0x00 0x00 0x00 at i give 16, since the lowest byte comes first.
        return ((bArr[i + 3] & 255) << 24) | ((bArr[i + 2] & 255) << 16) | ((bArr[i + 1] & 255) << 8) | (bArr[i + 0] & 255);
    }

    public int getDataLength() {
        if (data == null) {
            return 0;
        } else {
            return data.length;
        }
    }

    public short readShort(int i, byte[] bArr) {
        return (short) ((bArr[i + 1] & 0XFF) << 8 | (bArr[i + 0] & 0XFF));
    }

    public void unpack(byte[] info) {
        // Index 0 is not read here; file id takes 1 to 2, offset 3 to 6 and size 7 to 8.
        fileId = readShort(1, info);
        offset = readInt(3, info);
        playDataSize = readShort(7, info);
        try {
            // A negative size, from a raw value above 32767, makes this allocation throw and takes
            // the same catch path, leaving an empty data array.
            data = new byte[playDataSize];
            // A tail shorter than playDataSize makes the copy throw, and the frame is then logged
            // in hex.
            System.arraycopy(info, 9, data, 0, playDataSize);
        } catch (Exception e) {
            data = new byte[0];
            HostLogBack.getInstance().writeLog("Dana ======Exception unPacket:" + BytesToHex.toHexString(info));
            e.printStackTrace();
        }
    }

    public short getFileId() {
        return fileId;
    }

    public int getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Offset 1000 with size 512 covers positions up to 1511.
     */
    public boolean coversPosition(long position) {
        return getOffset() + playDataSize > position;
    }

    @Override
    public String toString() {
        return "MediaFileDownLoadPacket{" +
            "fileID=" + fileId +
            ", offSet=" + offset +
            ",playDataSize+" + playDataSize
            + '}';
    }

}
