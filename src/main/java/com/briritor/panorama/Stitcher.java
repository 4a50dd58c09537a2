/*
 * Exposes a native panorama stitcher through static calls. initialize copies a bundled config
 * asset to a cache file and passes its path to native code. The other native methods tune sizes
 * and iterations, or stitch image paths into a destination and report through a Callback.
 */
package com.briritor.panorama;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Stitcher {

    private static final String CFG_NAME = "panorama_openpano_config.cfg";

    static {
        // Runs once at class initialization, so the library is loaded before any native method is
        // reached.
        System.loadLibrary("native-pano");
    }

    private static final Logger LOG = LoggerFactory.getLogger(Stitcher.class);

    // Copies the bundled config asset into the external cache and returns its path, or null on failure.
    private static String getConfigPath(Context context) {
        final AssetManager assets = context.getAssets();
        final String path = getDir(context.getExternalCacheDir(), "Panorama/temp",
                "Make temp dir failed") + "/config.cfg";
        final byte[] buffer = new byte[1024];
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(path))) {
            try (InputStream is = assets.open(CFG_NAME)) {
                // Copies in 1024-byte chunks and writes only len bytes each pass, so a 2500-byte
                // asset goes out as 1024, 1024 and 452.
                for (int len; -1 != (len = is.read(buffer)); ) {
                    fileOutputStream.write(buffer, 0, len);
                }
            }
            return path;
        } catch (Exception e) {
            LOG.debug("Stitcher getConfigPath exception", e);
            return null;
        }
    }

    /**
     * A null parent gives null, and a null child gives the parent itself. Missing directories are
     * created, and a failed mkdirs is only logged before the File is returned.
     */
    private static File getDir(File parent, String child, String logMsg) {
        if (parent == null) {
            LOG.debug("Parent file is null");
            return null;
        }
        File ret = parent;
        if (child != null) {
            ret = new File(parent, child);
        }
        if (!ret.exists()) {
            if (!ret.mkdirs() && logMsg != null) {
                LOG.debug(logMsg, ret.getPath());
            }
        }
        return ret;
    }

    private Stitcher() {
    }

    private static native void initConfig(String configPath);

    public static void initialize(Context context) {
        // Each call rewrites the config file, and a failed copy hands null to initConfig.
        initConfig(getConfigPath(context));
    }

    public static native void updateSiftWorkingSize(int size);

    public static native void updateMaxOutputSize(int size);

    public static native void updateRansacIterations(int iterations);

    public static native void stitch(String[] paths, String dst, Callback callback);

    public interface Callback {
        void onStepChanged(int step);

        void onFinish(boolean success, String message);
    }

    /**
     * Empty implementations let callers override only the callback they care about.
     */
    public static class CallbackAdapter implements Callback {
        @Override
        public void onStepChanged(int step) {

        }

        @Override
        public void onFinish(boolean success, String message) {

        }
    }
}
