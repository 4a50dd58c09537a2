package app.util;

import app.locale.AppContextHolder;

import java.io.File;

/**
 * The app's folders, under its private files folder.
 */
public class AppDirs {

    public static String getBaseDir() {
        return new File(AppContextHolder.getAppContext().getFilesDir(), "x8s21").getPath();
    }

    /**
     * The flight-log folder, or its sub-folder when sub is neither null nor empty.
     */
    public static String getLogDir(String sub) {
        File dir = new File(getBaseDir(), "flightlog");
        return sub == null || sub.isEmpty() ? dir.getPath() : new File(dir, sub).getPath();
    }
}
