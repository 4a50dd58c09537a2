/*
 * Serialises a sequence number and payload into a frame: a 10-byte header followed by the payload.
 * The header holds two marker bytes, the 16-bit seq, two zero bytes, the 16-bit length and a
 * 16-bit byte-sum checksum, each low byte first. setPayload must be called before encode.
 */
package app.callback2;

public class FrameEncoder {

    private byte[] payload;
    private int seq;

    byte[] encode() {
        int dataLen = payload.length;
        // The header is 10 bytes, so a 3-byte payload gives a 13-byte frame.
        int totalLen = dataLen + 10;
        byte[] buffer = new byte[totalLen];
        int pos = 0;
        
        buffer[pos++] = (byte) 0xFF;
        buffer[pos++] = (byte) 0x5A;
        buffer[pos++] = (byte) (seq & 0xFF);
        buffer[pos++] = (byte) ((seq >> 8) & 0xFF);
        buffer[pos++] = 0;
        buffer[pos++] = 0;

        buffer[pos++] = (byte) (dataLen & 0xFF);
        // Only the low 16 bits of the length fit here.
        buffer[pos++] = (byte) ((dataLen >> 8) & 0xFF);

        if (dataLen != 0) {
            int checksum = 0;
            for (int idx = 0; idx < dataLen; idx++) {
                checksum += payload[idx] & 0xFF;
                // The payload always starts at offset 10, independent of pos.
                buffer[10 + idx] = payload[idx];
            }
            // Unsigned byte sum truncated to 16 bits; for example, payload {0x01, 0xFF} sums to
            // 0x0100 and is written as 0x00, then 0x01.
            checksum = checksum & 0xFFFF;
            buffer[pos++] = (byte) (checksum & 0xFF);
            buffer[pos++] = (byte) ((checksum >> 8) & 0xFF);
        } else {
            buffer[pos++] = 0;
            buffer[pos++] = 0;
        }
        
        return buffer;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
