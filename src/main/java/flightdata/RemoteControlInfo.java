package flightdata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The remote controller's sticks in a flight log (a record the recorder keeps with saveRcInfo):
 * the key flags (byte; bits 0 and 1 set when pressed, bit 4 clear when pressed) then channels 1
 * to 4 (shorts), little-endian after the message header.
 */
public class RemoteControlInfo {
    private int keyFlags;
    private final int[] channels = new int[4];

    public RemoteControlInfo(byte[] message) {
        ByteBuffer b = ByteBuffer.wrap(message, 4, message.length - 4).order(ByteOrder.LITTLE_ENDIAN);
        keyFlags = b.get() & 0xFF;
        for (int i = 0; i < channels.length && b.remaining() >= 2; i++) {
            channels[i] = b.getShort();
        }
    }

    public int getKeyFlags() {
        return keyFlags;
    }

    public int getChannel1() {
        return channels[0];
    }

    public int getChannel2() {
        return channels[1];
    }

    public int getChannel3() {
        return channels[2];
    }

    public int getChannel4() {
        return channels[3];
    }
}
