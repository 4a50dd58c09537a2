/*
 * Captures a bitmap off the main thread and hands it to a BitmapListener on the main thread. Mode
 * 0 asks the main controller for a map snapshot, and any other mode asks for a screenshot. The
 * capture callback writes the volatile snapshot field, which doInBackground polls.
 */
package app.device;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.briritor.app.x8s.ui.activity.X8sMainActivity;

import app.base2.BitmapListener;
import app.base2.ScreenShotListener;
import app.base2.SnapshotListener;

public class SnapshotTask extends AsyncTask<String, String, Bitmap> {
    private BitmapListener callback;
    private volatile Bitmap snapshot = null;
    private int mode;
    private X8sMainActivity activity;

    public SnapshotTask(X8sMainActivity act, BitmapListener listener, int mapType) {
        activity = act;
        callback = listener;
        mode = mapType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // The capture callback may arrive on another thread, which is why snapshot is volatile.
        if (mode == 0) {
            activity.getMainController().takeSnapshot(new SnapshotListener() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    snapshot = bitmap;
                }
            });
        } else {
            activity.getMainController().takeScreenShot(new ScreenShotListener() {
                @Override
                public void onScreenShot(Bitmap bitmap) {
                    snapshot = bitmap;
                    // finishScreenShot runs only on the screenshot path, right after the image
                    // arrives.
                    activity.getMainController().finishScreenShot();
                }
            });
        }

        // Polls up to 10 times with 10 ms sleeps, so after about 100 ms it returns whatever
        // snapshot holds, which may be null; an interrupt only moves on to the next check.
        int retryCount = 0;
        int maxRetries = 10;
        while (retryCount < maxRetries) {
            if (snapshot != null) {
                break;
            }
            ++retryCount;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return snapshot;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The bitmap is null if no capture arrived within the polling window.
        callback.onBitmapReady(bitmap);
    }

    /**
     * Frees the captured bitmap's pixels; a second call does nothing because isRecycled is
     * checked, and the bitmap must not be drawn afterwards.
     */
    public void recycleSnapshot() {
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
    }
}
