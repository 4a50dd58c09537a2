/*
 * Converts numbers to and from little-endian byte arrays, and reads hex text and whole files into
 * bytes. Writers return new arrays with the lowest byte first. Readers throw
 * ArrayIndexOutOfBoundsException when too few bytes follow the offset. The float pair works on the
 * IEEE 754 bits through the int pair.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Little-endian conversions between numbers and bytes.
 */
public class ByteUtil {

    public static byte[] shortToBytes(int value) {
        // Only the low 16 bits are kept: 0x12345 gives {0x45, 0x23}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static byte[] floatToBytes(float value) {
        return intToBytes(Float.floatToIntBits(value));
    }

    public static char bytesToChar(byte[] bytes, int offset) {
        // Masking with 0xFF stops a negative byte from sign-extending over the higher byte.
        return (char) ((bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8);
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8
                | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    public static float bytesToFloat(byte[] bytes, int offset) {
        return Float.intBitsToFloat(bytesToInt(bytes, offset));
    }

    /**
     * Eight bytes at offset, little-endian unless littleEndian is false.
     */
    public static long bytesToLong(byte[] bytes, int offset, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Little-endian reading starts at the last byte, so after seven shifts the byte at
            // offset is the lowest: {1,0,0,0,0,0,0,0} gives 1, or 1L << 56 when big-endian.
            int index = littleEndian ? offset + 7 - i : offset + i;
            value = value << 8 | (bytes[index] & 0xFFL);
        }
        return value;
    }

    /**
     * "0A1b" gives {0x0A, 0x1B}; an odd last digit is dropped.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String intToHexString(int value) {
        // There are no leading zeros, and negatives come out in two's complement: 10 gives "A" and
        // -1 gives "FFFFFFFF".
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * The whole file, or null if it cannot be read.
     */
    public static byte[] readFileBytes(File file) {
        // The array is sized from the length at call time; a missing file has length 0, then
        // throws FileNotFoundException, so the method returns null.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    // If the file ends before the array is full, the rest of the array stays zero.
                    break;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }
}
