/*
 * Static helpers for deleting, listing and measuring flight-log files through AudioFiles and the
 * directories from AppDirs. The name filters for sizing and for listing playback files are fixed
 * at class load.
 */
package v6;

import app.util.AppDirs;
import app.util.AudioFiles;

import app.locale.AppConfig;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.io.File;
import java.util.List;

public class FlightLogFiles {
    private static String[] sizeFilters = {AppConfig.LOG_FILTER_1, AppConfig.LOG_FILTER_2, AppConfig.LOG_FILTER_3, AppConfig.LOG_FILTER_4};
    private static final String[] playbackFilters = {"playback", AppConfig.PLAYBACK_FILTER, AppConfig.getLogConfig().prefix};


    public static void deleteFlightLogs(List<X8FlightLogFile> files, boolean deleteAll) {
        if (deleteAll) {
            AudioFiles.delete(new File(AppDirs.getLogDir(null)));
        } else {
            for (X8FlightLogFile fi : files) {
                // Logs flagged as collected are kept when deleting a selection; deleteAll removes
                // the whole log directory regardless.
                if (fi.isFileLogCollect()) {
                    continue;
                }
                AudioFiles.delete(new File(fi.getFile().getAbsolutePath()));
            }
        }
    }

    public static List<File> listLogFiles(String dirPath) {
        // Null or empty means no directory was given, so every file in the default log directory
        // is returned unfiltered.
        if (dirPath != null && !dirPath.equals("")) {
            return AudioFiles.listFiltered(new File(dirPath), playbackFilters);
        }

        File dir = new File(AppDirs.getLogDir(""));
        return AudioFiles.listAll(dir);
    }

    public static long getDirSize(File dir) {
        List<File> subFiles = AudioFiles.listFiltered(dir, sizeFilters);
        long flieSize = 0;
        // A null or empty listing yields a size of 0.
        if (subFiles != null && subFiles.size() > 0) {
            for (File file : subFiles) {
                flieSize += file.length();
            }
        }
        return flieSize;
    }

    public static void clearLogs() {
        AudioFiles.delete(new File(AppDirs.getBaseDir()));
    }


    public static List<File> listDownloadedLogs() {
        return AudioFiles.listMatching(new File(AppDirs.getBaseDir()), AppConfig.PLAYBACK_FILTER, AppConfig.getLogConfig().getLogExtension());
    }

}
