/*
 * Keeps one shared queue of media whose thumbnails are fetched one at a time on a single-thread
 * executor. Each item is handled by a ThumbnailDownloadTask that reports back through the
 * MediaCallback methods here. Success and failure both move on to the next queued item, while
 * reaching the end, or advancing after stop(), clears the queue. Results are posted to a Handler,
 * so the DownloadUiCallback listener is called on that handler's looper.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import app.media.callback.MediaCallback;
import app.util.LogUtils;

import com.briritor.album.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import download.DownloadUiCallback;

public class ThumbnailDownloadManager implements MediaCallback {
    private DownloadUiCallback listener;
    private List<MediaModel> mediaQueue = new ArrayList<>();
    private int currentIndex;
    private ExecutorService executor;
    private ThumbnailDownloadTask currentTask;
    public volatile boolean downloading;
    /**
     * Built when the class loads, so the handler below binds to the looper of the thread that
     * first touches the class.
     */
    private static ThumbnailDownloadManager instance = new ThumbnailDownloadManager();
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the album released the listener are dropped.
            if (listener == null) {
                return;
            }
            // Codes: 0 is progress with the count in arg1, 1 is success and 2 is failure; the
            // media travels in obj.
            switch (msg.what) {
                case 0:
                    listener.onThumbProgress((MediaModel) msg.obj, msg.arg1);
                    break;
                case 1:
                    listener.onThumbSuccess((MediaModel) msg.obj);
                    break;
                case 2:
                    listener.onThumbFailed((MediaModel) msg.obj);
                    break;
            }
        }
    };

    private ThumbnailDownloadManager() {
        executor = Executors.newFixedThreadPool(1); // 单线程顺序下载
    }

    /**
     * Media already in the queue by equals is skipped. Adding does not start a download;
     * startCurrent does.
     */
    public synchronized void enqueue(MediaModel media) {
        if (!mediaQueue.contains(media)) {
            mediaQueue.add(media);
        }
    }

    @Override
    public void onItem(MediaModel item) {

    }

    @Override
    public void onSuccess(Object tag) {
        MediaModel media = (MediaModel) tag;
        media.setDownLoadThum(true);
        media.setThumDownloading(false);
        uiHandler.obtainMessage(1, media).sendToTarget();
        advance();
    }
    @Override
    public void onFailure(Object tag) {
        ((MediaModel) tag).setThumDownloading(false);
        uiHandler.obtainMessage(2, tag).sendToTarget();
        advance();
    }

    @Override
    public void onProgress(Object tag, long downloaded, long total) {
        uiHandler.obtainMessage(0, (int) downloaded, (int) downloaded, tag).sendToTarget();
    }

    /**
     * Example: with three items and currentIndex 1, the next item starts; at index 2 the queue is
     * cleared. Once downloading is false, as after stop(), the queue is cleared instead of
     * continuing.
     */
    public synchronized void advance() {
        if (downloading && currentIndex < mediaQueue.size() - 1) {
            currentIndex++;
            startCurrent();
        } else {
            LogUtils.logDebug("aedata___thum_next", "data:" + mediaQueue.size() + "index:" + currentIndex);
            reset();
        }
    }

    // 启动当前下载
    public synchronized void startCurrent() {
        // Each call builds a new task for the item at currentIndex; the executor runs submitted
        // tasks one after another.
        if (mediaQueue.size() > 0 && (currentIndex < mediaQueue.size())) {
            downloading = true;
            LogUtils.logDebug("isDownload_start", downloading + "-----------------");
            MediaModel current = mediaQueue.get(currentIndex);
            currentTask = new ThumbnailDownloadTask(current, this);
            executor.submit(currentTask);
        }
    }

    public synchronized void reset() {
        downloading = false;
        currentIndex = 0;
        mediaQueue.clear();
        LogUtils.logDebug("isDownload11", downloading + "-----------------");
    }

    // 停止当前任务
    void stop() {
        downloading = false;
        if (currentTask != null) {
            currentTask.stopListening();
        }
        LogUtils.logDebug("aedata___isDownload_stop", downloading + "-----------------");
    }

    public static ThumbnailDownloadManager getInstance() {
        return instance;
    }

    public synchronized int getQueueSize() {
        return mediaQueue.size();
    }

    public void setListener(DownloadUiCallback listener) {
        this.listener = listener;
    }
}
