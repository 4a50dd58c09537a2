/*
 * Deletes one file by path; returns false for a null path, a missing file or a non-empty folder.
 */
package app.util;

import java.io.File;

/**
 * Deletes album files from the phone.
 */
public class FileDeleter {
    private static final FileDeleter instance = new FileDeleter();

    public static FileDeleter getInstance() {
        return instance;
    }

    public boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
