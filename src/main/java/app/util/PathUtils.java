package app.util;

import java.io.File;

import app.locale.AppContextHolder;

public class PathUtils {

    /**
     * An absolute path as it is; a bare file name inside the app's firmware folder.
     */
    public static String resolvePath(String name) {
        if (name.startsWith(File.separator)) {
            return name;
        }
        File dir = new File(AppContextHolder.getAppContext().getExternalFilesDir(null), "firmware");
        return new File(dir, name).getPath();
    }
}
