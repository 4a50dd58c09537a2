package app.util;

import java.io.File;

import app.locale.AppContextHolder;

/**
 * Where the album keeps its files on the phone: the downloaded media and a cache for the camera's
 * media list and thumbnails, both under the app's external files folder.
 */
public class StoragePaths {

    public static File getMediaCacheDir() {
        return new File(AppContextHolder.getAppContext().getExternalFilesDir(null), "x8s21/cache");
    }

    public static String getLocalMediaPath() {
        return new File(AppContextHolder.getAppContext().getExternalFilesDir(null), "x8s21/media").getPath();
    }
}
