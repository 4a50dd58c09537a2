/*
 * Uploads a snapshot of the set flight logs on a named worker thread, one file after another, and
 * hands progress and the outcome back to the view on the main thread through a main-looper
 * Handler. setLocalFiles must come before syncFiles. release sets a flag that the worker checks
 * before each file and asks BlackBoxManager to stop, and either one ends the loop. Every run that
 * has files is bracketed by startUpload and endUpload.
 */
package app.playback.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.blackbox.BlackBoxManager;
import app.blackbox.PlaybackRecord;
import app.playback.view.PlaybackSyncListener;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the listed flight logs with the cloud: each log is uploaded through BlackBoxManager with
 * the sync type chosen (the dialog's tab); the view hears the progress and the outcome.
 */
public class PlaybackPresenter {
    private final PlaybackSyncListener view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackRecord playbackRecord;
    private List<X8FlightLogFile> localFiles;
    /**
     * Volatile because release writes it on the main thread while the worker thread reads it.
     */
    private volatile boolean released;

    public PlaybackPresenter(Context context, PlaybackSyncListener view) {
        this.view = view;
    }

    public void setPlaybackRecord(PlaybackRecord playbackRecord) {
        this.playbackRecord = playbackRecord;
    }

    public void setLocalFiles(List<X8FlightLogFile> localFiles) {
        this.localFiles = localFiles;
    }

    public void syncFiles(final int type) {
        if (localFiles == null || localFiles.isEmpty()) {
            view.showNoData();
            return;
        }
        // The copy keeps the running loop on the list as it was, even if setLocalFiles is called
        // again during a sync.
        final List<X8FlightLogFile> files = new ArrayList<>(localFiles);
        view.showSyncConfirm();
        BlackBoxManager.getInstance().startUpload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                int done = 0;
                for (X8FlightLogFile file : files) {
                    if (BlackBoxManager.getInstance().isStopped() || released) {
                        success = false;
                        break;
                    }
                    // A failed upload does not stop the loop; it only makes the final result
                    // false.
                    success &= BlackBoxManager.getInstance().upload(file.getPlaybackFile(), type);
                    // Percent of files finished: with 3 files the view gets 33, 66, then 100.
                    final int progress = ++done * 100 / files.size();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.updateSyncProgress(progress);
                        }
                    });
                }
                // Reached after a stop as well as after the last file, so each startUpload gets
                // its endUpload.
                BlackBoxManager.getInstance().endUpload();
                final boolean result = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            view.onSyncComplete(result);
                        }
                    }
                });
            }
        }, "flight-log-sync").start();
    }

    public void release() {
        released = true;
        BlackBoxManager.getInstance().stopUpload();
    }
}
