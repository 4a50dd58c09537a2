/*
 * Runs Crc32Util.checksum on nine ASCII bytes (two four-byte words and a one-byte tail) and on
 * empty input, which gives -1.
 */
package app.checksum;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Crc32UtilTest {

    @Test
    public void checksumFeedsLittleEndianWordsWithZeroPaddedTail() {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0xAFF19057, Crc32Util.checksum(data, data.length));
        assertEquals(-1, Crc32Util.checksum(new byte[0], 0));
    }
}
