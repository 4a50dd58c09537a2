/*
 * Builds raw frames through CommandPacket.buildFrame, each with a numeric frame type (25, 17, 28
 * or 70), a payload and the number of payload bytes to use. Unlike the module builders, these
 * attach no connection or callback.
 */
package app.drone.command;

import android.util.Log;

import java.util.Arrays;

public class GeneralCommands {
    public CommandPacket buildEmptyCommand() {
        CommandPacket pkt = new CommandPacket();
        pkt.setFrame(pkt.buildFrame(25, null, 0));
        return pkt;
    }

    public CommandPacket buildModeCommand(byte mode) {
        CommandPacket pkt = new CommandPacket();
        byte[] payload = new byte[8];
        Arrays.fill(payload, (byte) 0);
        payload[0] = mode;
        // Length 1 counts only the first byte of the eight-byte buffer.
        pkt.setFrame(pkt.buildFrame(17, payload, 1));
        return pkt;
    }

    public CommandPacket buildFrequencyCommand(int freqVal) {
        Log.d("frequency", "send freqVal=" + freqVal);
        CommandPacket pkt = new CommandPacket();
        byte[] payload = new byte[7];
        // Split the scaled value into an integer part and a 24-bit fractional part
        double freq = (freqVal / 0.75) / 26;
        int intPart = (int) freq;
        double fracPart = freq - intPart;
        int fracVal = (int) (fracPart * (1 << 24));
        // Example: freqVal 1950 gives 1950 / 0.75 / 26 = 100.0, so fracVal is 0 and the payload is
        // 80 10 04 00 00 00 64. The fraction goes out low byte first, and only the low eight bits
        // of the integer part are kept.
        payload[0] = (byte) 0x80;
        payload[1] = (byte) 0x10;
        payload[2] = (byte) 0x04;
        payload[3] = (byte)(fracVal & 0xFF);
        payload[4] = (byte)((fracVal >> 8) & 0xFF);
        payload[5] = (byte)((fracVal >> 16) & 0xFF);
        payload[6] = (byte)(intPart & 0xFF);
        pkt.setFrame(pkt.buildFrame(28, payload, 7));
        return pkt;
    }

    public CommandPacket buildToggleCommand(byte val) {
        CommandPacket pkt = new CommandPacket();
        byte[] payload = new byte[8];
        Arrays.fill(payload, (byte) 0);
        payload[0] = val;
        // Same one-counted-byte layout as buildModeCommand, but with frame type 70.
        pkt.setFrame(pkt.buildFrame(70, payload, 1));
        return pkt;
    }
}
