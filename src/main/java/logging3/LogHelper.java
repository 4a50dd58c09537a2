/*
 * Static wrappers that pass a tag and message to android.util.Log at error, info or warn level and
 * return its result.
 */
package logging3;

import android.util.Log;

public class LogHelper {
    
    public static int logError(String tag, String msg) {
        return Log.e(tag, msg);
    }
    
    public static int logInfo(String tag, String msg) {
        return Log.i(tag, msg);
    }
    
    public static int logWarn(String tag, String msg) {
        return Log.w(tag, msg);
    }
}
