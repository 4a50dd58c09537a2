/*
 * Lists the image and video files in the local media folder, newest first, as media models, hands
 * them to the adapter and tells the listener whether any were found. The constructor runs this
 * scan once. Deleting removes the selected files from disk and drops from the list each one whose
 * delete succeeded. The camera-side actions (camera delete, download, cancel and pause) do nothing
 * here.
 */
package com.briritor.app.x8s21.ui.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import album.MediaFileFilter;
import app.adapter.MediaAdapter;
import app.album2.MediaPresenter;
import app.callback3.PlayerEventListener;
import app.util.StoragePaths;

import com.briritor.album.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The drone album's phone tab: the media downloaded into the local media folder, newest first;
 * the selected ones can be deleted.
 */
public class X8LocalFragmentPresenter<T extends MediaModel> extends MediaPresenter<T> {

    public X8LocalFragmentPresenter(RecyclerView recyclerView, MediaAdapter<T> adapter, PlayerEventListener listener, Context context) {
        super(recyclerView, adapter, listener, context);
        load();
    }

    private void load() {
        models.clear();
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and the listener hears onMediaEmpty.
        File[] files = new File(StoragePaths.getLocalMediaPath()).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b to a sorts by descending modification time: a file modified at
                    // 2000 ms comes before one modified at 1000 ms.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            MediaFileFilter types = MediaFileFilter.getInstance();
            for (File file : files) {
                boolean video = types.isVideoFile(file.getName());
                // Directories are skipped, and so are files whose name the filter marks as neither
                // video nor image.
                if (!file.isFile() || !(video || types.isImageFile(file.getName()))) {
                    continue;
                }
                MediaModel model = new MediaModel();
                model.setName(file.getName());
                model.setFileLocalPath(file.getPath());
                // The file itself serves as its own thumbnail path.
                model.setThumLocalFilePath(file.getPath());
                model.setFileSize(file.length());
                model.setCreateDate(file.lastModified());
                model.setVideo(video);
                model.setDownLoadOriginalFile(true);
                // Only images get this flag set, since their thumbnail path is the image file
                // itself; for a video it stays false.
                model.setDownLoadThum(!video);
                models.add(model);
            }
        }
        adapter.setData(models);
        if (listener != null) {
            if (models.isEmpty()) {
                listener.onMediaEmpty();
            } else {
                listener.onMediaLoaded();
            }
        }
    }

    @Override
    public void deleteLocalFiles() {
        for (MediaModel model : new ArrayList<>(selectedList)) {
            // A model leaves the list only when File.delete returns true, so a file that could not
            // be deleted stays visible.
            if (new File(model.getFileLocalPath()).delete()) {
                models.remove(model);
            }
        }
        // Edit mode ends and the adapter gets the list again even when no delete succeeded.
        setEditMode(false);
        adapter.setData(models);
        if (models.isEmpty() && listener != null) {
            listener.onMediaEmpty();
        }
    }

    @Override
    protected void onItemDeleted(MediaModel model) {
        models.remove(model);
        adapter.setData(models);
    }

    @Override
    public void deleteCameraFiles() {
    }

    @Override
    public void downloadSelected() {
    }

    @Override
    public void cancelRequest() {
    }

    @Override
    public void pauseLoading() {
    }
}
