package app.util;

import java.util.Locale;

/**
 * Formats a duration in seconds as "mm:ss", or "h:mm:ss" from one hour on. With the hours flag
 * the hour field is always shown, as "hh:mm:ss".
 */
public class DurationFormatter {
    private static final DurationFormatter INSTANCE = new DurationFormatter();

    public static DurationFormatter getInstance() {
        return INSTANCE;
    }

    public String format(long seconds) {
        return format(seconds, false);
    }

    public String format(long seconds, boolean withHours) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (withHours) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public String formatDuration(long seconds, boolean withHours) {
        return format(seconds, withHours);
    }
}
