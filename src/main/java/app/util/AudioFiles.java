package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers for the megaphone's audio folder and the flight-log folder.
 */
public class AudioFiles {

    /**
     * The name without its extension: "a.b.pcm" gives "a.b".
     */
    public static String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * The extension with its dot (".wav"), or "" when the name has none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    /**
     * The plain files of a folder, oldest first so the list keeps the order they were saved in;
     * null when the folder cannot be listed.
     */
    public static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        }
        return files;
    }

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The files and folders directly in dir.
     */
    public static List<File> listAll(File dir) {
        List<File> result = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            result.addAll(Arrays.asList(children));
        }
        return result;
    }

    /**
     * Every file under dir, sub-folders included.
     */
    private static List<File> listTree(File dir) {
        List<File> result = new ArrayList<>();
        for (File child : listAll(dir)) {
            if (child.isDirectory()) {
                result.addAll(listTree(child));
            } else {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * The files under dir whose name contains any of the filters.
     */
    public static List<File> listFiltered(File dir, String[] filters) {
        List<File> result = new ArrayList<>();
        for (File file : listTree(dir)) {
            for (String filter : filters) {
                if (filter != null && file.getName().contains(filter)) {
                    result.add(file);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The files under dir whose name starts with prefix and ends with extension.
     */
    public static List<File> listMatching(File dir, String prefix, String extension) {
        List<File> result = new ArrayList<>();
        for (File file : listTree(dir)) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(extension)) {
                result.add(file);
            }
        }
        return result;
    }
}
