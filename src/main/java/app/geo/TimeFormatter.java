/*
 * Formats durations as zero-padded "mm:ss" or "h:mm:ss" strings by concatenation.
 */
package app.geo;

public class TimeFormatter {
    /**
     * Minutes are padded to two digits but not capped at 59, so 3725 gives "62:05". Negative input
     * falls into the under-10 branch, e.g. -5 gives "00:0-5".
     */
    public static String formatSeconds(int seconds) {
        if (seconds == 0) {
            return "00:00";
        }
        if (seconds < 60) {
            if (seconds < 10) {
                return "00:0" + seconds;
            }
            return "00:" + seconds;
        }
        if (seconds >= 60) {
            int m = seconds / 60;
            int s = seconds % 60;
            if (m >= 10) {
                if (s < 10) {
                    return m + ":0" + s;
                }
                return m + ":" + s;
            } else if (s < 10) {
                return "0" + m + ":0" + s;
            } else {
                return "0" + m + ":" + s;
            }
        } else {
            return "00:00";
        }
    }

    /**
     * Hours appear only when h is above 0 and are not padded, while minutes and seconds always
     * take two digits; m of 0 or below prints "00". Example: (1, 5, 7) gives "1:05:07" and (0, 0,
     * 42) gives "00:42".
     */
    public static String formatHms(int h, int m, int s) {
        if (h > 0) {
            if (m <= 0) {
                if (s >= 10) {
                    return h + ":00:" + s;
                }
                return h + ":00:0" + s;
            } else if (m >= 10) {
                if (s >= 10) {
                    return h + ":" + m + ":" + s;
                }
                return h + ":" + m + ":0" + s;
            } else if (s >= 10) {
                return h + ":0" + m + ":" + s;
            } else {
                return h + ":0" + m + ":0" + s;
            }
        } else if (m <= 0) {
            if (s >= 10) {
                return "00:" + s;
            }
            return "00:0" + s;
        } else if (m >= 10) {
            if (s >= 10) {
                return m + ":" + s;
            }
            return m + ":0" + s;
        } else if (s >= 10) {
            return "0" + m + ":" + s;
        } else {
            return "0" + m + ":0" + s;
        }
    }
}
