package packet;

import app.checksum.Crc32Util;
import app.util.Crc16;
import protocol.frame.CommandFrame;
import protocol.frame.PacketHeader;

/**
 * Reads 0xFE frames one byte at a time. A header whose CRC16 fails is dropped and the search for
 * 0xFE starts again at its second byte; a body whose CRC32 fails is dropped whole.
 */
public class PacketParser {

    private static final int HEADER_LENGTH = 16;

    private final byte[] buffer = new byte[HEADER_LENGTH + 1024];
    private int count;
    private int totalLength;

    /**
     * Returns the frame that this byte completes, or null.
     */
    public CommandFrame parse(int value) {
        if (count == 0 && (byte) value != PacketHeader.magic) {
            return null;
        }
        buffer[count++] = (byte) value;
        if (count == HEADER_LENGTH) {
            int crc = (buffer[10] & 0xFF) | (buffer[11] & 0xFF) << 8;
            totalLength = ((buffer[1] & 0xFF) | (buffer[2] & 0xFF) << 8) >> 6 & 0x3FF;
            if (crc != Crc16.calculate(buffer, 10) || totalLength < HEADER_LENGTH) {
                resync();
                return null;
            }
        }
        if (count < HEADER_LENGTH || count < totalLength) {
            return null;
        }
        count = 0;
        int bodyLength = totalLength - HEADER_LENGTH;
        byte[] body = new byte[bodyLength];
        System.arraycopy(buffer, HEADER_LENGTH, body, 0, bodyLength);
        int sequence = readInt(12);
        if (sequence != Crc32Util.checksum(body, bodyLength)) {
            return null;
        }
        CommandFrame frame = new CommandFrame();
        PacketHeader header = frame.getHeader();
        header.setVersion((byte) (buffer[1] & 0x1F));
        header.setTotalLength(totalLength);
        header.setFlags((byte) (buffer[3] & 0x3));
        header.setTargetId((byte) (buffer[3] >> 2 & 0x7));
        header.setSenderId((byte) (buffer[3] >> 5 & 0x7));
        header.setDeviceId(buffer[4]);
        header.setChannel(buffer[5]);
        header.setExtra(buffer[6]);
        header.setSubType(buffer[7]);
        header.setSeqNo((short) ((buffer[8] & 0xFF) | (buffer[9] & 0xFF) << 8));
        header.setChecksum((buffer[10] & 0xFF) | (buffer[11] & 0xFF) << 8);
        header.setSequence(sequence);
        if (bodyLength >= 2) {
            header.setType(body[0]);
            header.setCmd(body[1]);
        }
        frame.getBody().writeBytes(body);
        return frame;
    }

    private int readInt(int offset) {
        return (buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8
                | (buffer[offset + 2] & 0xFF) << 16 | (buffer[offset + 3] & 0xFF) << 24;
    }

    /**
     * Drops the leading 0xFE and rescans the bytes already taken for the next one.
     */
    private void resync() {
        int taken = count;
        count = 0;
        for (int i = 1; i < taken; i++) {
            parse(buffer[i] & 0xFF);
        }
    }
}
