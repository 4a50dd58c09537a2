package download;

import com.briritor.album.entity.MediaModel;

/**
 * What the album screen shows of its downloads: original files (progress in percent, done,
 * failed, stopped) and thumbnails.
 */
public interface DownloadUiCallback {
    void onProgress(MediaModel model, int progress);

    void onSuccess(MediaModel model);

    void onFailure(MediaModel model);

    void onItem(MediaModel model);

    void onThumbProgress(MediaModel model, int progress);

    void onThumbSuccess(MediaModel model);

    void onThumbFailed(MediaModel model);
}
