package app.blackbox;

import com.briritor.host.HostConstants;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.upload.BlackBoxItem;
import app.upload.ItemOperationListener;
import app.upload.ItemState;
import app.upload.UploadProgressListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads flight logs to the vendor's server, one file at a time, until told to stop:
 * POST HostURL + "v1/flightlog/upload", a form of name (DAY/FILE), type (the sync type) and
 * data (the file's bytes in Base64). The black-box list queues its logs here one by one (addItem)
 * and hears each outcome on the main thread.
 */
public class BlackBoxManager {
    private static final BlackBoxManager INSTANCE = new BlackBoxManager();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private volatile boolean uploading;
    private volatile boolean stopped;
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final List<BlackBoxItem> items = new ArrayList<>();
    private ItemOperationListener itemOperationListener;
    private UploadProgressListener uploadProgressListener;

    public static BlackBoxManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isUploading() {
        return uploading || !items.isEmpty();
    }

    public void stopUpload() {
        stopped = true;
    }

    /**
     * Marks an upload run; stopUpload before endUpload ends it early.
     */
    public void startUpload() {
        stopped = false;
        uploading = true;
    }

    public void endUpload() {
        uploading = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Sends one log; true when the server took it.
     */
    public boolean upload(File file, int type) {
        String name = file.getParentFile().getName() + "/" + file.getName();
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            FormBody form = new FormBody.Builder().add("name", name).add("type", String.valueOf(type))
                    .add("data", Base64.encodeToString(data, Base64.NO_WRAP)).build();
            Request request = new Request.Builder().url(HostConstants.HostURL + "v1/flightlog/upload").post(form).build();
            try (Response response = client.newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public void setItemOperationListener(ItemOperationListener listener) {
        itemOperationListener = listener;
    }

    public void setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
    }

    /**
     * Queues the item (WAIT); the queue sends it (LOADING) and reports it done (SUCCESS) or
     * cancelled (FAILED). The listener releases each reported item.
     */
    public synchronized void addItem(final BlackBoxItem item) {
        item.setState(ItemState.WAIT);
        items.add(item);
        uploadProgressListener.onUploadStateChanged(items.size());
        queue.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BlackBoxManager.this) {
                    if (item.getState() != ItemState.WAIT) {
                        return;
                    }
                    item.setState(ItemState.LOADING);
                }
                post(item, 0);
                boolean sent = upload(item.getFile(), 0);
                item.setState(sent ? ItemState.SUCCESS : ItemState.FAILED);
                post(item, sent ? 100 : -1);
            }
        });
    }

    /**
     * Tells the listeners on the main thread: progress, then done (100) or cancelled (-1).
     */
    private void post(final BlackBoxItem item, final int progress) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                uploadProgressListener.onItemProgress(item, progress);
                if (progress == 100) {
                    itemOperationListener.onItemUploadDone(item);
                } else if (progress < 0) {
                    itemOperationListener.onItemUploadCancelled(item);
                }
            }
        });
    }

    public synchronized void releaseItem(BlackBoxItem item) {
        items.remove(item);
        uploadProgressListener.onUploadStateChanged(items.size());
    }

    /**
     * Stops every queued item (STOP); one already being sent finishes.
     */
    public synchronized void stopAllUploads() {
        for (BlackBoxItem item : new ArrayList<>(items)) {
            if (item.getState() == ItemState.WAIT) {
                item.setState(ItemState.STOP);
                itemOperationListener.onItemUploadPaused(item);
            }
        }
    }
}
