/*
 * Runs thumbnail downloads one at a time through one shared instance. enqueue collects distinct
 * items. startCurrent submits a ThumbDownloadTask for the item at currentIndex to a one-thread
 * executor, with this queue as its callback. onSuccess and onFailure mark the item, post a message
 * and call advance, which moves to the next index while running is true. setListener must be
 * called before the first message is handled, because the handler calls the listener without a
 * null check.
 */
package app.album.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.briritor.album.entity.MediaModel;
import com.briritor.host.HostLogBack;

import app.media.callback.MediaCallback;

import listener.DownloadUiCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue implements MediaCallback {
    private static DownloadQueue instance = new DownloadQueue();
    private List<MediaModel> pending = new ArrayList<>();
    private int currentIndex;
    public boolean running;
    private DownloadUiCallback listener;
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Passes task callbacks to the listener on the handler's looper. In each message, msg.obj is
     * the item: what 0 carries a percentage in arg1, 1 means finished and 2 means failed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    listener.onProgress((MediaModel) msg.obj, msg.arg1);
                    break;
                case 1:
                    listener.onSuccess((MediaModel) msg.obj);
                    break;
                case 2:
                    listener.onFailure((MediaModel) msg.obj);
                    break;
            }
        }
    };

    public static DownloadQueue getInstance() {
        return instance;
    }

    public synchronized void enqueue(MediaModel item) {
        // contains uses MediaModel.equals, so an item already in the list is not added again,
        // whether or not it has been downloaded.
        if (!pending.contains(item)) {
            pending.add(item);
        }
    }

    public synchronized void advance() {
        // After reset, running is false, so a callback from a task started before reset does not
        // resume the chain.
        if (running) {
            currentIndex++;
            startCurrent();
        }
    }

    public synchronized void startCurrent() {
        running = true;
        // Past the end nothing is submitted, but running stays true. An enqueue followed by
        // another startCurrent then picks up the new item at that index.
        if (pending.size() > 0 && currentIndex < pending.size()) {
            MediaModel item = pending.get(currentIndex);
            ThumbDownloadTask downloader = new ThumbDownloadTask(item, this);
            executor.submit(downloader);
        }
    }

    public synchronized void reset() {
        running = false;
        currentIndex = 0;
        pending.clear();
    }

    @Override
    public void onItem(MediaModel item) {
        
    }

    @Override
    public void onProgress(Object obj, long completed, long total) {
        // When total is not positive, the percentage is reported as 0. For
        // example, a total of 5,000,000 and 1,250,000 completed gives 25.
        long percent = total > 0 ? completed * 100 / total : 0;
        // The listener receives the computed percentage in arg1.
        handler.obtainMessage(0, (int) percent, (int) completed, obj).sendToTarget();
    }

    @Override
    public void onFailure(Object obj) {
        MediaModel item = (MediaModel) obj;
        item.setThumDownloading(false);
        handler.obtainMessage(2, obj).sendToTarget();
        HostLogBack.getInstance().writeLog("Rovanek  ===============next onFailure:" + currentIndex + "model:" + item.toString());
        advance();
    }

    @Override
    public void onSuccess(Object obj) {
        MediaModel item = (MediaModel) obj;
        item.setDownLoadThum(true);
        item.setThumDownloading(false);
        handler.obtainMessage(1, item).sendToTarget();
        advance();
    }

    public int getPendingCount() {
        return pending.size();
    }

    public void setListener(DownloadUiCallback callback) {
        this.listener = callback;
    }

}
