package app.util;

public class BitUtil {

    /**
     * Bit n of value, 1 or 0.
     */
    public static int getBit(int value, int n) {
        return value >> n & 1;
    }
}
