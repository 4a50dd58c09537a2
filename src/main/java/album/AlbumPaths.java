package album;

import app.util.StoragePaths;

/**
 * Folder of the camera media's downloaded thumbnails.
 */
public class AlbumPaths {
    public static final String THUMB_DIR = StoragePaths.getMediaCacheDir().getPath() + "/thumb";
}
