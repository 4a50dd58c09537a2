package util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log for the megaphone views.
 */
public class AppLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
