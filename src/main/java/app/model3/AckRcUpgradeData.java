/*
 * Decodes a 16-bit upgrade sequence number from two bytes after the header. It assembles them
 * little-endian, so the result always lies between 0 and 65535.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckRcUpgradeData extends X8BaseMessage {

    private int currentSeq;

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        // Little-endian 16-bit sequence: bytes 0x34, 0x12 give 4660.
        int low = cf.getReader().readByte() & 0xff;
        // Masking before the shift keeps 0xFF from turning negative: a high byte of 0xFF gives
        // 0xFF00, which is 65280.
        int high = (cf.getReader().readByte() & 0xff) << 8;
        currentSeq = low + high;
    }

    public int getCurrentSeq() {
        return currentSeq;
    }

    @Override
    public String toString() {
        return "AckRcUpgradeData{" +
                "currentSeq=" + currentSeq +
                '}';
    }

}
