/*
 * Seconds to clock text: 65 gives 01:05, 3725 gives 1:02:05, and true zero-pads the hours, even
 * for 59 s.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {

    @Test
    public void formatsSecondsAsMinutesAndHours() {
        DurationFormatter formatter = DurationFormatter.getInstance();
        assertEquals("01:05", formatter.format(65));
        assertEquals("1:02:05", formatter.format(3725));
        assertEquals("01:02:05", formatter.format(3725, true));
        assertEquals("00:00:59", formatter.formatDuration(59, true));
    }
}
