// Stand-in for the drone (a device): the byte format its link speaks with the app, 0xAE containers carrying FmLink4 0xFE frames and the radio's baseband 0xFF 0x5A frames, written from the app's wire format.
package standin.drone;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Containers: AE, LE word (low nibble 1 = 5-byte header, high 12 bits = total length; nibble 2 =
 * 8-byte header with the LE length in bytes 4-5), type, then the low 8 bits of the header sum.
 * Frames: a 16-byte header (FE; LE word version bits 0-4, length bits 6-15; flags/target/sender;
 * deviceId; channel; source module; target module; LE seqNo; LE CRC16 of bytes 0-9; LE CRC32 of
 * the body), then the body [group, msgId, version | msgRpt << 4 (LE 16 bits), fields LE...].
 */
final class Wire {

    static final int CONTAINER_FMLINK = 0;
    static final int CONTAINER_BASEBAND = 5;
    static final int HEADER = 16;

    private Wire() {
    }

    /** One FmLink4 frame, header fields as bytes 4-9 carry them. */
    static final class Frame {
        int flags;
        int deviceId;
        int channel;
        int source;
        int target;
        int seqNo;
        byte[] body;

        int group() {
            return body.length > 0 ? body[0] & 0xFF : -1;
        }

        int msgId() {
            return body.length > 1 ? body[1] & 0xFF : -1;
        }
    }

    static byte[] container(int type, byte[] payload) {
        int total = payload.length + 5;
        byte[] out = new byte[total];
        out[0] = (byte) 0xAE;
        out[1] = (byte) (1 | (total & 0x0F) << 4);
        out[2] = (byte) (total >> 4);
        out[3] = (byte) type;
        out[4] = (byte) ((out[0] & 0xFF) + (out[1] & 0xFF) + (out[2] & 0xFF) + (out[3] & 0xFF));
        System.arraycopy(payload, 0, out, 5, payload.length);
        return out;
    }

    static byte[] frame(Frame f) {
        int total = HEADER + f.body.length;
        byte[] out = new byte[total];
        int word = 4 | (total & 0x3FF) << 6;
        out[0] = (byte) 0xFE;
        out[1] = (byte) word;
        out[2] = (byte) (word >> 8);
        out[3] = (byte) f.flags;
        out[4] = (byte) f.deviceId;
        out[5] = (byte) f.channel;
        out[6] = (byte) f.source;
        out[7] = (byte) f.target;
        out[8] = (byte) f.seqNo;
        out[9] = (byte) (f.seqNo >> 8);
        int crc16 = crc16(out, 10);
        out[10] = (byte) crc16;
        out[11] = (byte) (crc16 >> 8);
        int crc32 = crc32(f.body);
        for (int i = 0; i < 4; i++) {
            out[12 + i] = (byte) (crc32 >> 8 * i);
        }
        System.arraycopy(f.body, 0, out, HEADER, f.body.length);
        return out;
    }

    /** A baseband frame: FF 5A, LE command, two zero bytes, LE length, LE 16-bit sum of the data, the data. */
    static byte[] baseband(int cmd, byte[] data) {
        byte[] out = new byte[10 + data.length];
        int sum = 0;
        for (byte v : data) {
            sum += v & 0xFF;
        }
        out[0] = (byte) 0xFF;
        out[1] = 0x5A;
        out[2] = (byte) cmd;
        out[3] = (byte) (cmd >> 8);
        out[6] = (byte) data.length;
        out[7] = (byte) (data.length >> 8);
        out[8] = (byte) sum;
        out[9] = (byte) (sum >> 8);
        System.arraycopy(data, 0, out, 10, data.length);
        return out;
    }

    /** The frames in one FmLink4 container payload; a frame whose checks fail ends the scan. */
    static List<Frame> frames(byte[] p, StringBuilder problems) {
        List<Frame> list = new ArrayList<>();
        int at = 0;
        while (p.length - at >= HEADER && (p[at] & 0xFF) == 0xFE) {
            int total = ((p[at + 1] & 0xFF) | (p[at + 2] & 0xFF) << 8) >> 6 & 0x3FF;
            byte[] head = new byte[10];
            System.arraycopy(p, at, head, 0, 10);
            if (total < HEADER || at + total > p.length || le(p, at + 10, 2) != crc16(head, 10)) {
                problems.append("bad frame header at ").append(at);
                break;
            }
            Frame f = new Frame();
            f.flags = p[at + 3] & 0xFF;
            f.deviceId = p[at + 4] & 0xFF;
            f.channel = p[at + 5] & 0xFF;
            f.source = p[at + 6] & 0xFF;
            f.target = p[at + 7] & 0xFF;
            f.seqNo = le(p, at + 8, 2);
            f.body = new byte[total - HEADER];
            System.arraycopy(p, at + HEADER, f.body, 0, f.body.length);
            if (le(p, at + 12, 4) != crc32(f.body)) {
                problems.append("bad body CRC32 at ").append(at);
                break;
            }
            list.add(f);
            at += total;
        }
        return list;
    }

    static int le(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | b[at + i] & 0xFF;
        }
        return v;
    }

    /** CRC-16/CCITT-FALSE: polynomial 0x1021, start 0xFFFF. */
    static int crc16(byte[] b, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * CRC-32/MPEG-2 (polynomial 0x04C11DB7, start 0xFFFFFFFF, no reflection, no final xor) fed
     * as LE 32-bit words: each group of four enters from its last byte down; a 1-3 byte tail is
     * zero-padded to four first.
     */
    static int crc32(byte[] b) {
        int crc = -1;
        for (int at = 0; at < b.length; at += 4) {
            for (int j = 3; j >= 0; j--) {
                int v = at + j < b.length ? b[at + j] & 0xFF : 0;
                crc ^= v << 24;
                for (int k = 0; k < 8; k++) {
                    crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
                }
            }
        }
        return crc;
    }

    /** Splits the incoming stream into containers, resyncing on 0xAE as the app's decoder does. */
    static final class Splitter {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        /** Each complete container as {type, payload...}. */
        List<byte[]> feed(byte[] data, int len) {
            pending.write(data, 0, len);
            byte[] b = pending.toByteArray();
            List<byte[]> out = new ArrayList<>();
            int at = 0;
            while (at < b.length) {
                if ((b[at] & 0xFF) != 0xAE) {
                    at++;
                    continue;
                }
                if (b.length - at < 5) {
                    break;
                }
                int word = le(b, at + 1, 2);
                int head = (word & 0x0F) == 1 ? 5 : (word & 0x0F) == 2 ? 8 : 0;
                if (head == 0) {
                    at++;
                    continue;
                }
                if (b.length - at < head) {
                    break;
                }
                int total = head == 5 ? word >>> 4 & 0x0FFF : le(b, at + 4, 2);
                int sum = 0;
                for (int i = 0; i < head - 1; i++) {
                    sum += b[at + i] & 0xFF;
                }
                if (total < head || total > 8692 || (sum & 0xFF) != (b[at + head - 1] & 0xFF)) {
                    at++;
                    continue;
                }
                if (b.length - at < total) {
                    break;
                }
                byte[] c = new byte[total - head + 1];
                c[0] = b[at + 3];
                System.arraycopy(b, at + head, c, 1, total - head);
                out.add(c);
                at += total;
            }
            pending.reset();
            pending.write(b, at, b.length - at);
            return out;
        }
    }

    static String hex(byte[] b, int from) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < b.length; i++) {
            s.append(String.format("%02x", b[i] & 0xFF));
        }
        return s.toString();
    }
}
