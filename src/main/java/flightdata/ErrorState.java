package flightdata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The aircraft's error bits in a flight log: the flight controller's error report (group 12,
 * message 4), four unsigned 32-bit status words, little-endian after the message header.
 */
public class ErrorState {
    private final long[] codes = new long[4];

    public ErrorState(byte[] message) {
        ByteBuffer b = ByteBuffer.wrap(message, 4, message.length - 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < codes.length; i++) {
            codes[i] = b.getInt() & 0xFFFFFFFFL;
        }
    }

    /** The number of error bits set over the four words. */
    public int getErrorCount() {
        int count = 0;
        for (long code : codes) {
            count += Long.bitCount(code);
        }
        return count;
    }
}
