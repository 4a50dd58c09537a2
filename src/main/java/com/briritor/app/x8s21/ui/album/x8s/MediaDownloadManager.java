/*
 * Queues media models for original-file download and runs them one at a time on a single-thread
 * executor, reporting results to a UI callback. pendingModels is the ordered work list indexed by
 * currentIndex, tasks maps each model's md5 to its OriginalFileDownloader, and queuedModels and
 * completedModels feed the queue-count notification. Downloader callbacks post messages to a
 * Handler that forwards them to the DownloadUiCallback; success and failure call advance directly,
 * while item completion calls it from the handler. keepDownloading marks a running queue, so
 * enqueue calls start the executor only when idle.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.util.LogUtils;

import com.briritor.album.entity.MediaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.media.callback.MediaCallback;
import download.DownloadQueueListener;
import download.DownloadUiCallback;

/**
 * 媒体文件的下载由本管理类进行管理
 * 主要功能为 下载排队、UI刷新
 */
public class MediaDownloadManager<T extends MediaModel> implements MediaCallback {


    /**
     * Created eagerly; the constructor is private, so getInstance is the only way in.
     */
    private static MediaDownloadManager instance = new MediaDownloadManager();
    private List<MediaModel> pendingModels = new ArrayList<>();
    private List<MediaModel> queuedModels = new ArrayList<>();
    private List<MediaModel> completedModels = new ArrayList<>();
    /**
     * Keyed by md5, so models with the same md5 share one entry and a later put replaces the
     * earlier.
     */
    private HashMap<String, OriginalFileDownloader> tasks = new HashMap<>();
    private DownloadUiCallback listener;
    private DownloadQueueListener progressListener;
    /**
     * Index in pendingModels of the model being downloaded; clearQueue and stopAll reset it to 0.
     */
    private int currentIndex;
    public volatile boolean keepDownloading;
    /**
     * One thread, so submitted downloads run strictly one after another.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Starts at -1 so the first percent of each item is always posted; reset whenever an item
     * ends.
     */
    private int lastProgress = -1;

    private MediaDownloadManager() {

    }

    /**
     * Does nothing when the index is out of range or the model has no downloader, leaving
     * keepDownloading unchanged then.
     */
    private void submitCurrent() {
        if (pendingModels.size() > 0 && currentIndex < pendingModels.size()) {
            MediaModel task = pendingModels.get(currentIndex);
            OriginalFileDownloader fileDownloader = tasks.get(task.getMd5());
            if (fileDownloader == null) return;
            keepDownloading = true;
            task.setTaskFutrue(executor.submit(fileDownloader));
        }
    }

    private void removeTask(MediaModel model) {
        OriginalFileDownloader fileDownloader = tasks.get(model.getMd5());
        if (fileDownloader == null) {
            return;
        }
        tasks.remove(model.getMd5());
        LogUtils.logDebug("aedata___stop222", "=====");
    }

    @Override
    public void onItem(MediaModel mediaModel) {
        // Reset so the next file's first percent is posted.
        lastProgress = -1;
        handler.obtainMessage(3, mediaModel).sendToTarget();
    }

    @Override
    public void onProgress(Object o, long progress, long max) {
        // Posts only when the whole percent changes. For example, max 5000 and progress 2500 give
        // 2500 * 100 / 5000 = 50.
        int p = max > 0 ? (int) (progress * 100 / max) : 0;
        if (lastProgress != p) {
            // The percent rides in both arg1 and arg2; the handler reads arg1.
            Message msg = handler.obtainMessage(0, p, p, o);
            msg.sendToTarget();
            lastProgress = p;
        }
    }

    public void addToPending(MediaModel model) {
        // Skips models already downloaded or downloading; duplicates are found through MediaModel
        // equals.
        if (!model.isDownLoadOriginalFile() && !model.isDownloading()) {
            if (!pendingModels.contains(model)) {
                pendingModels.add(model);
            }
        }
    }

    public void addAllToPending(List<MediaModel> models) {
        for (MediaModel model : models) {
            addToPending(model);
        }
    }

    boolean hasDownloading() {
        for (MediaModel model : queuedModels) {
            if (model.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    public void advance() {
        // Ends the run when stopped or at the last model: with 3 pending and index 2, 2 >= 2
        // clears the queue; an empty list gives -1, so it clears too.
        if (!keepDownloading || currentIndex >= pendingModels.size() - 1) {
            clearQueue();
        } else {
            currentIndex++;
            submitCurrent();
        }
    }


    public void notifyQueueChanged(int queue, int completed) {
        if (null != progressListener) {
            progressListener.onQueueChanged(queue, completed);
        }
    }

    @Override
    public void onFailure(Object o) {
        lastProgress = -1;
        // Moves on to the next model, so one failing file does not halt the queue.
        handler.obtainMessage(2, o).sendToTarget();
        advance();
    }

    @Override
    public void onSuccess(Object o) {
        lastProgress = -1;
        // completedModels grows only here; its size is the completed count sent in queue
        // notifications.
        completedModels.add((MediaModel) o);
        handler.obtainMessage(1, o).sendToTarget();
        advance();
    }

    /**
     * Builds a downloader for every eligible pending model, including ones from earlier calls
     * whose entry is replaced, and returns the total pending count rather than the number added.
     */
    public int enqueueAll(List<MediaModel> pendingModels) {
        ThumbnailDownloadManager.getInstance().stop();
        //添加媒体文件到下载队列
        addAllToPending(pendingModels);

        for (int i = 0; i < this.pendingModels.size(); i++) {
            MediaModel mediaModel = this.pendingModels.get(i);
            if (!mediaModel.isDownLoadOriginalFile() && !mediaModel.isDownloading()) {
                if (!queuedModels.contains(mediaModel)) {
                    queuedModels.add(mediaModel);
                }
                OriginalFileDownloader originalFileDownloader = new OriginalFileDownloader(mediaModel, this);
                tasks.put(mediaModel.getMd5(), originalFileDownloader);
                notifyQueueChanged(queuedModels.size(), completedModels.size());
            }
        }

        if (!keepDownloading) {
            submitCurrent();
        }
        return this.pendingModels.size();
    }

    public void enqueue(MediaModel media) {
        ThumbnailDownloadManager.getInstance().stop();
        //添加媒体文件到下载队列
        if (media.getType() == 0x0c) {
            enqueueAll(media.getModels());
            return;
        }
        addToPending(media);
        if (!queuedModels.contains(media)) {
            queuedModels.add(media);
        }
        notifyQueueChanged(queuedModels.size(), completedModels.size());
        // A downloader is created and stored whatever the model's flags.
        OriginalFileDownloader originalFileDownloader = new OriginalFileDownloader(media, this);
        tasks.put(media.getMd5(), originalFileDownloader);
        // The model's flags change only when this call starts the run; otherwise they are left as
        // they are.
        if (!keepDownloading) {
            submitCurrent();
            media.setDownloadFail(false);
            media.setDownloading(true);
            media.setStop(false);
        }
    }


    /**
     * Also drops the listener, so handler messages are ignored until setListener; completedModels
     * is kept.
     */
    public void stopAll() {
        keepDownloading = false;
        this.currentIndex = 0;
        listener = null;
        for (MediaModel model : queuedModels) {
            model.setDownloadFail(false);
            model.setStop(true);
            OriginalFileDownloader originalFileDownloader = tasks.get(model.getMd5());
            LogUtils.logDebug("aedata___stop11", "=====");
            if (originalFileDownloader != null) {
                originalFileDownloader.cancelRequest();
            }
        }
        queuedModels.clear();
        pendingModels.clear();
        tasks.clear();
    }

    /**
     * Unlike stopAll, keeps queuedModels, completedModels and the listener.
     */
    public void clearQueue() {
        keepDownloading = false;
        this.pendingModels.clear();
        this.tasks.clear();
        this.currentIndex = 0;
    }

    public static MediaDownloadManager getInstance() {
        return instance;
    }


    /**
     * Bound to the looper of the creating thread; codes are 0 progress, 1 success, 2 failure, 3
     * item done, and every message is dropped while no listener is set.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == listener) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Each progress message replaces a what-4 message sent 2 s later with the same
                    // model; every other case removes it.
                    handler.removeMessages(4);
                    // data为正在下载的媒体
                    listener.onProgress((MediaModel) msg.obj, msg.arg1);
                    Message message = new Message();
                    message.what = 4;
                    message.obj = msg.obj;
                    handler.sendMessageDelayed(message, 2 * 1000);
                    break;
                case 1:
                    handler.removeMessages(4);
                    listener.onSuccess((MediaModel) msg.obj);
                    break;
                case 2:
                    handler.removeMessages(4);
                    listener.onFailure((MediaModel) msg.obj);
                    break;
                case 3:
                    handler.removeMessages(4);
                    MediaModel model = (MediaModel) msg.obj;
                    listener.onItem(model);
                    // Drops the model's downloader, then advances on the handler thread.
                    removeTask(model);
                    advance();
                    break;

            }
        }
    };


    /**
     * True when empty or when currentIndex is at or past the last index.
     */
    public boolean isLastTask() {
        return pendingModels.isEmpty() || pendingModels.size() - 1 <= currentIndex;
    }

    public void setAutoDownload(boolean autoDownload) {
        // advance reads this flag, so false makes the next advance clear the queue.
        this.keepDownloading = autoDownload;
    }

    public void setListener(DownloadUiCallback listener) {
        this.listener = listener;
    }

}
