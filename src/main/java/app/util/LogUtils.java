/*
 * Holds logging helpers whose four log methods do nothing. init only computes a log directory: a
 * "Logs" folder under the app's external files directory, or under internal storage when external
 * storage is unmounted and removable. Date formatters are kept per thread, with the pattern
 * year-month-day_hour-minute and the US locale.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {


    private static final ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<>();
    /**
     * Built once during class initialisation on the loading thread; other threads calling
     * getDateFormat get their own instance.
     */
    private static final SimpleDateFormat fileDateFormat = getDateFormat();
    private static final Date currentDate = new Date();
    private static String logDir;


    /**
     * 获取日志目录路径，优先使用外部存储
     */
    private static String resolveLogDir(Context context) {
        // Internal storage is chosen only when both conditions hold; an unmounted but
        // non-removable store still goes to getExternalFilesDir.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            return context.getFilesDir().getPath();
        }
        File externalFilesDir = context.getExternalFilesDir(null);
        // A null external directory yields an empty root, which makes logDir "/Logs".
        return externalFilesDir == null ? "" : externalFilesDir.getPath();
    }

    /**
     * 获取或创建线程本地的日期格式化器
     */
    private static SimpleDateFormat getDateFormat() {
        SimpleDateFormat dateFormat = dateFormatHolder.get();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US);
            dateFormatHolder.set(dateFormat);
        }
        return dateFormat;
    }


    // 以下日志方法均为空实现，不输出任何内容
    public static void logVerbose(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable t) {
    }

    public static void logInfo(String tag, String message) {
    }

    /**
     * 初始化日志工具，设置日志目录
     */
    public static void init(Context context) {
        final String rootPath = resolveLogDir(context);
        logDir = rootPath + "/Logs";
    }

}
