package app.livestream;

import com.google.api.client.util.DateTime;

/**
 * Times for the YouTube API.
 */
public class TimeUtil {

    /**
     * The moment delayMillis from now, e.g. a broadcast's scheduled start.
     */
    public static DateTime fromNow(long delayMillis) {
        return new DateTime(System.currentTimeMillis() + delayMillis);
    }
}
