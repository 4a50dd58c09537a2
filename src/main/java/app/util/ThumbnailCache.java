package app.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The thumbnails the grid shows are cached by Fresco; a deleted item's thumbnail is evicted so
 * a new file under the same path is not shown with the old picture.
 */
public class ThumbnailCache {
    private static final ThumbnailCache instance = new ThumbnailCache();

    public static ThumbnailCache getInstance() {
        return instance;
    }

    public void remove(String path) {
        if (path != null && Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().evictFromCache(Uri.parse("file://" + path));
        }
    }
}
