/*
 * Decodes the reply to a file download request: a signed 16-bit file id, a 32-bit size and one
 * byte that toString labels MD5.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckMediaFileRequestDownload extends X8BaseMessage {

    private short fileId;
    /**
     * Read as a signed int, so a size of 2^31 bytes or more would show as negative.
     */
    private int fileSize;
    private byte md5;

    public void parseMediaFileRequestDownload(CommandFrame frame){
        super.parseHeader(frame);
        fileId = frame.payload().readShort();
        fileSize = frame.payload().readInt();
        md5 = frame.payload().readByte();
    }

    public short getFileId() {
        return fileId;
    }

    public int getFileSize() {
        return fileSize;
    }

    @Override
    public String toString() {
        return "AckMediaFileRequestDownload{" +
                "fileID=" + fileId +
                ", fileSize=" + fileSize +
                ", MD5=" + md5 +
                '}';
    }
}
