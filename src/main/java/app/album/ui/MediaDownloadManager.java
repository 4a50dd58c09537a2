/*
 * Process-wide singleton that downloads media files one at a time. enqueue and enqueueAll add
 * models to queue and allTasks, create one SingleFileDownloader per md5 in taskList, and submit
 * the first one when idle. The single-thread executor runs these downloaders. Their MediaCallback
 * events are reposted through the handler to the DownloadUiCallback. After a success or failure,
 * moveToNext either moves to the next index or clears the queue. Each progress message arms a
 * 10-second timeout that cancels everything if no other event arrives.
 */
package app.album.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.download.DownloadCountListener;
import app.download.DownloadUiCallback;
import app.media.callback.MediaCallback;
import com.briritor.album.entity.MediaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaDownloadManager<T extends MediaModel> implements MediaCallback {

    /**
     * Pending models in order, indexed by currentIndex. It is emptied when a run ends.
     */
    private List<MediaModel> queue = new ArrayList<>();

    /**
     * Every model enqueued since the last cancelAll. It feeds the counts and hasActiveDownload,
     * and clearQueue leaves it untouched.
     */
    private List<MediaModel> allTasks = new ArrayList<>();

    private List<MediaModel> completed = new ArrayList<>();

    private DownloadUiCallback listener;

    /**
     * Keyed by md5, so a second model with the same md5 replaces the earlier downloader.
     */
    public HashMap<String, SingleFileDownloader> taskList = new HashMap<>();
    private DownloadCountListener progressListener;

    private boolean running;

    private int currentIndex;

    /**
     * Starts at -1 so that the first percentage of a file, even 0, is always posted.
     */
    private int lastProgress = -1;


    /**
     * Message codes: 0 progress, 1 success, 2 failure, 3 stop for one item, 4 timeout. Every
     * message is dropped while no listener is set.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener == null)
                return;
            switch (msg.what) {
                case 0:
                    //progress
                    handler.removeMessages(4);
                    // Each progress message cancels the pending timeout and schedules a new one
                    // 10000 ms later. If nothing else arrives in that time, case 4 runs.
                    listener.onProgress((MediaModel) msg.obj, msg.arg1);
                    Message message = new Message();
                    message.what=4;
                    message.obj=msg.obj;
                    handler.sendMessageDelayed(message,10000);
                    break;
                case 1:
                    //success
                    handler.removeMessages(4);
                    listener.onSuccess((MediaModel) msg.obj);
                    break;
                case 2:
                    //failure
                    handler.removeMessages(4);
                    listener.onFailure((MediaModel) msg.obj);
                    break;
                case 3:
                    //completed
                    handler.removeMessages(4);
                    // Code 3 reports the stop, cancels and removes that file's downloader, and
                    // then moves on.
                    MediaModel downCall = (MediaModel) msg.obj;
                    listener.onStop(downCall);
                    removeTask(downCall);
                    moveToNext();
                    break;
                case 4:
                    // no progress within the timeout: stop everything
                    DownloadUiCallback stopListener = listener;
                    cancelAll();
                    stopListener.onStop((MediaModel) msg.obj);
                    break;
            }
        }
    };

    /**
     * A single worker thread means at most one submitted download runs at a time.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private static MediaDownloadManager instance = new MediaDownloadManager();


    /**
     * Submits the downloader for queue[currentIndex] and stores its Future on the model. If the
     * index is out of range or no downloader exists for that md5, running is left unchanged.
     */
    private void startNextTask() {

        if (queue.size() > 0 && currentIndex < queue.size()) {
            MediaModel mediaModel = queue.get(currentIndex);
            SingleFileDownloader singleFileDownloader = taskList.get(mediaModel.getMd5());
            //判断是否有下载任务
            if (null == singleFileDownloader) {
                return;
            }
            running = true;
            Future<?> future = executor.submit(taskList.get(mediaModel.getMd5()));
            mediaModel.setTaskFutrue(future);
        }
    }

    private void removeTask(MediaModel mediaModel) {
        SingleFileDownloader singleFileDownloader = taskList.get(mediaModel.getMd5());
        if (null == singleFileDownloader) {
            return;
        }
        singleFileDownloader.cancelDownload();
        taskList.remove(mediaModel.getMd5());
        singleFileDownloader.finishDownload();


    }

    @Override
    public void onProgress(Object downCall, long current, long total) {
        // Integer percent, e.g. current 5000 of total 20000 gives 5000 * 100 / 20000 = 25.
        int pro = total > 0 ? (int) (current * 100 / total) : 0;
        // Posts only when the integer percent changes, so many byte callbacks that stay within 25%
        // produce one message.
        if (lastProgress != pro) {
            handler.obtainMessage(0, pro, pro, downCall).sendToTarget();
            lastProgress = pro;
        }
    }

    @Override
    public void onSuccess(Object downCall) {
        // Reset so that the next file's first percentage is posted. The success is counted before
        // the UI message is posted.
        lastProgress = -1;
        completed.add((MediaModel) downCall);
        handler.obtainMessage(1, downCall).sendToTarget();
        // Runs on the callback's thread, not through the handler.
        moveToNext();
    }

    @Override
    public void onFailure(Object downCall) {
        lastProgress = -1;
        handler.obtainMessage(2, downCall).sendToTarget();
        moveToNext();
    }

    @Override
    public void onItem(MediaModel downCall) {
        // Unlike success and failure, this only posts code 3. The handler then removes the task
        // and advances.
        lastProgress = -1;
        handler.obtainMessage(3, downCall).sendToTarget();
    }

    public void addToQueue(MediaModel model) {
        // Models that already have the original file or are downloading are skipped. contains()
        // uses equals, so equal models are queued once.
        if (!model.isDownLoadOriginalFile() && !model.isDownloading()) {
            if (!queue.contains(model)) {
                queue.add(model);
            }

        }
    }

    public void addAllToQueue(List<MediaModel> models) {
        for (MediaModel mediaModel : models) {
            addToQueue(mediaModel);

        }
    }

    /**
     * 是否有下载任务
     */
    public boolean hasActiveDownload() {

        for(MediaModel mediaModel:allTasks){
            if(mediaModel.isDownloading()){
                return true;
            }
        }
        return false;
    }


    public void moveToNext() {
        // For example, with 3 queued items, index 2 counts as the last, so the queue is cleared;
        // index 1 moves to 2 and starts the third item.
        if (!running || currentIndex >= queue.size() - 1) {
            clearQueue();
        } else {
            currentIndex++;
            startNextTask();
        }
    }

    public void notifyCounts(int tasks, int completed) {
        if (null != progressListener) {
            progressListener.onCountChanged(tasks, completed);
        }
    }

    /**
     * Walks the whole queue, not just the new models. Every eligible model gets a new downloader
     * that replaces any earlier one for its md5, and counts are sent after each one. Returns the
     * resulting queue size.
     */
    public int enqueueAll(List<MediaModel> model) {
        addAllToQueue(model);
        for (int i = 0; i < queue.size(); i++) {
            MediaModel mediaModel = queue.get(i);
            if (!mediaModel.isDownLoadOriginalFile() && !mediaModel.isDownloading()) {
                if (!allTasks.contains(mediaModel)) {
                    allTasks.add(mediaModel);
                }
                SingleFileDownloader singleFileDownloader = new SingleFileDownloader(mediaModel, this);
                taskList.put(mediaModel.getMd5(), singleFileDownloader);
                notifyCounts(allTasks.size(),completed.size());
            }
        }
        if (!running) {
            startNextTask();
        }
        return queue.size();
    }

    public void enqueue(MediaModel model) {
        // type 12 holds several files
        if (model.getType() == 12) {
            enqueueAll(model.getModels());
        } else {
            addToQueue(model);
            if (!allTasks.contains(model)) {
                allTasks.add(model);
            }
            notifyCounts(allTasks.size(),completed.size());

            // A downloader is registered even when addToQueue skipped the model.
            SingleFileDownloader singleFileDownloader = new SingleFileDownloader(model, this);
            taskList.put(model.getMd5(), singleFileDownloader);

            // The download flags are set only if this call started a task. If a task is already
            // running, they are left as they were.
            if (!running) {
                startNextTask();
                if (running) {
                    model.setDownloadFail(false);
                    model.setDownloading(true);
                    model.setStop(false);
                }

            }
        }

    }

    /**
     * Setting listener to null makes the handler drop pending messages. Each model is marked
     * stopped and its downloader finished. completed is kept, and the caller must call setListener
     * again.
     */
    public void cancelAll() {
        running = false;
        currentIndex = 0;
        listener = null;
        for (MediaModel model : allTasks) {
            model.setDownloadFail(false);
            model.setStop(true);
            SingleFileDownloader singleFileDownloader = taskList.get(model.getMd5());
            if (null != singleFileDownloader) {
                singleFileDownloader.finishDownload();
            }

        }
        allTasks.clear();
        queue.clear();
        taskList.clear();
    }

    /**
     * Unlike cancelAll, this keeps the listener, allTasks and the model flags.
     */
    public void clearQueue() {
        running = false;
        currentIndex = 0;
        queue.clear();
        taskList.clear();
    }

    public static MediaDownloadManager getInstance() {
        return instance;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * The handler delivers messages only while this is set.
     */
    public void setListener(DownloadUiCallback listener) {
        this.listener = listener;
    }
}
