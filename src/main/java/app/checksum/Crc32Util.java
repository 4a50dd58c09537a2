/*
 * Computes a 32-bit table-driven CRC over the first len bytes of buffer, building the 256-entry
 * table on first use. Bytes are taken in groups of four, each group read little-endian and then
 * fed from its highest byte down, so the group 01 02 03 04 is fed as 04 03 02 01.
 */
package app.checksum;

public class Crc32Util {

    /**
     * Entry i is the register value after byte i has been shifted through eight polynomial steps;
     * it is filled by initTable.
     */
    static int[] crcTable = new int[256];
    private static boolean initialized = false;

    public static int checksum(byte[] buffer, int len) {
        // The register starts at all ones. With len 0 both loops are skipped and -1 is returned;
        // the XOR with 0 further down leaves the value as it is.
        int crc = -1;

        if (!initialized) {
            initTable();
            initialized = true;
        }
        int blocks = len / 4;
        for (int i = 0; i < blocks; i++) {
            byte[] fourBytes = new byte[4];
            fourBytes[0] = buffer[i * 4];
            fourBytes[1] = buffer[i * 4 + 1];
            fourBytes[2] = buffer[i * 4 + 2];
            fourBytes[3] = buffer[i * 4 + 3];
            int bit = Crc32Util.readIntLE(fourBytes, 0);
            for (int j = 3; j >= 0; j--) {
                crc = (crc << 8) ^ crcTable[((crc >> 24) ^ (bit >> (8 * j) & 0xFF)) & 0xff];
            }
        }

        int remain = len % 4;
        // A tail of one to three bytes is zero-padded to four. The padding sits in the high bytes
        // and is fed first, so the tail b0 b1 is fed as 00 00 b1 b0.
        if (remain > 0) {
            byte[] fourBytes = new byte[4];
            for (int i = 0; i < remain; i++) {
                fourBytes[i] = buffer[blocks * 4 + i];
            }
            int bit = Crc32Util.readIntLE(fourBytes, 0);
            for (int j = 3; j >= 0; j--) {
                crc = (crc << 8) ^ crcTable[((crc >> 24 & 0xFF) ^ (bit >> (8 * j) & 0xFF)) & 0xFF];
            }
        }

        crc = crc ^ 0;
        return crc;
    }

    /**
     * 初始化CRC-32查表
     */
    public static void initTable() {
        for (int i = 0; i < 256; i++) {
            // Byte i is placed in the top 8 bits so that bit 31 is tested at each of the eight
            // steps.
            int value = i << 24;
            int crc = 0;
            for (int j = 0; j < 8; j++) {
                if (((crc ^ value) & 0x80000000) != 0) { //CRC的最高位异或数据的最高位
                    crc = (crc << 1) ^ 0x04C11DB7;
                } else {
                    crc = crc << 1;
                }
                value <<= 1;
            }
            crcTable[i] = crc;
        }
    }

    /**
     * 将字节数组转换为整型，（小端）
     */
    public static int readIntLE(byte[] bytes, int startIndex) {
        // Each byte is masked to 0..255 before the short cast, so it stays non-negative; byte 3
        // shifted left by 24 can still make the result negative.
        return (short) (bytes[startIndex + 0] & 0xFF) |
                (short) (bytes[startIndex + 1] & 0xFF) << 8 |
                (short) (bytes[startIndex + 2] & 0xFF) << 16 |
                (short) (bytes[startIndex + 3] & 0xFF) << 24;
    }
}
