/*
 * Loads the camera's media list into the adapter, queues thumbnails for items that lack one, and
 * downloads the full-size files of the selected items. The constructor registers this presenter
 * with both download singletons and then loads at once. Load results reach the
 * PlayerEventListener: code 1 means items, 2 means empty, and anything else means failure.
 * Download callbacks update the model's flags and refresh its row.
 */
package com.briritor.app.x8s21.ui.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import app.adapter.MediaAdapter;
import app.album2.MediaLoadCallback;
import app.album2.MediaPresenter;
import app.callback3.PlayerEventListener;

import com.briritor.album.entity.MediaModel;
import com.briritor.app.x8s21.ui.album.x8s.MediaDownloadManager;
import com.briritor.app.x8s21.ui.album.x8s.ThumbnailDownloadManager;

import java.util.ArrayList;

import download.DownloadUiCallback;

/**
 * The drone album: reads the camera's media list, fetches the thumbnails not yet on the phone,
 * and downloads the originals selected.
 */
public class X8CameraFragmentPrensenter<T extends MediaModel> extends MediaPresenter<T> implements DownloadUiCallback {

    public X8CameraFragmentPrensenter(RecyclerView recyclerView, MediaAdapter<T> adapter, PlayerEventListener listener, Context context) {
        super(recyclerView, adapter, listener, context);
        // Each singleton holds a single listener, so the most recently built presenter receives
        // the callbacks until release clears them.
        ThumbnailDownloadManager.getInstance().setListener(this);
        MediaDownloadManager.getInstance().setListener(this);
        // Runs after the listeners are set, so thumbnail callbacks from this load reach this
        // presenter.
        load();
    }

    private void load() {
        if (listener != null) {
            listener.onMediaLoadStart();
        }
        loadCameraList(new MediaLoadCallback() {
            @Override
            public void onResult(int result) {
                // Without a listener the result is dropped and the adapter stays unfilled.
                if (listener == null) {
                    return;
                }
                if (result == 1) {
                    adapter.setData(models);
                    ThumbnailDownloadManager thumbs = ThumbnailDownloadManager.getInstance();
                    for (MediaModel model : models) {
                        // Only items without a thumbnail on the phone are queued; for 10 items
                        // with 7 thumbnails already present, 3 are queued.
                        if (!model.isDownLoadThum()) {
                            thumbs.enqueue(model);
                        }
                    }
                    // Starts the queue only when idle, so a running thumbnail download is not
                    // restarted.
                    if (!thumbs.downloading) {
                        thumbs.startCurrent();
                    }
                    listener.onMediaLoaded();
                } else if (result == 2) {
                    listener.onMediaEmpty();
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void downloadSelected() {
        // Queues a copy, so later changes to the selection do not change what is downloaded.
        MediaDownloadManager.getInstance().enqueueAll(new ArrayList<>(selectedList));
        setEditMode(false);
    }

    /**
     * The camera's media channel offers no delete: only the phone's copies can be deleted.
     */
    @Override
    public void deleteCameraFiles() {
        setEditMode(false);
    }

    @Override
    public void deleteLocalFiles() {
    }

    @Override
    protected void onItemDeleted(MediaModel model) {
        // Clears the downloaded flag so the refreshed row no longer shows the item as downloaded.
        model.setDownLoadOriginalFile(false);
        refresh(model);
    }

    @Override
    public void cancelRequest() {
        MediaDownloadManager.getInstance().stopAll();
    }

    @Override
    public void pauseLoading() {
        // Resetting the thumbnail queue also happens in release, before both listeners are unset.
        ThumbnailDownloadManager.getInstance().reset();
    }

    @Override
    public void release() {
        super.release();
        ThumbnailDownloadManager.getInstance().reset();
        ThumbnailDownloadManager.getInstance().setListener(null);
        MediaDownloadManager.getInstance().setListener(null);
    }

    @Override
    public void onProgress(MediaModel model, int progress) {
        model.setProgress(progress);
        refresh(model);
    }

    @Override
    public void onSuccess(MediaModel model) {
        // Sets the flag before refreshing so the row shows the download as finished.
        model.setDownLoadOriginalFile(true);
        refresh(model);
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onFailure(MediaModel model) {
        refresh(model);
    }

    @Override
    public void onItem(MediaModel model) {
    }

    @Override
    public void onThumbProgress(MediaModel model, int progress) {
    }

    @Override
    public void onThumbSuccess(MediaModel model) {
        // Once marked, the next load skips this item when queueing thumbnails.
        model.setDownLoadThum(true);
        refresh(model);
    }

    @Override
    public void onThumbFailed(MediaModel model) {
    }
}
