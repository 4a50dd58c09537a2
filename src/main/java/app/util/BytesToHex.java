/*
 * Hands byte arrays to HexUtils for its two hex text forms and adds no logic.
 */
package app.util;

import app.checksum.HexUtils;

public class BytesToHex {

    public static String toHex(byte[] bytes) {
        return HexUtils.bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return HexUtils.toHexString(bytes);
    }
}
