package app.util;

import java.io.File;

/**
 * Tells whether a file was downloaded: it exists in the folder and is not empty.
 */
public class FileDownloadChecker {
    private static final FileDownloadChecker instance = new FileDownloadChecker();

    public static FileDownloadChecker getInstance() {
        return instance;
    }

    /**
     * size is the size of the original on the camera; a thumbnail is smaller than that, so only
     * an empty or missing file counts as not downloaded.
     */
    public boolean isDownloaded(String dir, String name, long size) {
        File file = new File(dir, name);
        return file.exists() && file.length() > 0;
    }
}
