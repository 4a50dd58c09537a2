/*
 * Process-wide static slot for a Context. getAppContext returns null until setAppContext runs, and
 * each later call replaces the stored value.
 */
package app.locale;

import android.content.Context;

public class AppContextHolder {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
