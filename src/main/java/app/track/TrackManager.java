/*
 * Keeps one rectangle and a self-reposting task on a main-looper Handler. setRect and start
 * (re)start the task, while reset and stop clear the rectangle and cancel it. The task ends by
 * itself when the rectangle is null or no TrackListener is bound, so sends run only after
 * bindOverlay has set a listener.
 */
package app.track;

import android.os.Handler;
import android.os.Looper;

import com.briritor.app.x8s21.media.FimiH264Video;
import com.briritor.app.x8s21.widget.X8TrackOverlayView;

import app.model3.AckVcSetRectF;

/**
 * Holds the rectangle picked on the video's track overlay and hands it to the TrackListener every
 * 200 ms until reset (the listener sends it to the drone until one is accepted); tracking frames go
 * to the DataListener.
 */
public class TrackManager {

    public interface TrackListener {
        void onTrackRect(int startX, int startY, int endX, int endY, int trackStatus);

        void onSelectResult(int startX, int startY, int endX, int endY, int result);
    }

    public interface DataListener {
        void onTrackData(AckVcSetRectF data);
    }

    private static final long SEND_INTERVAL_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private X8TrackOverlayView overlayView;
    private FimiH264Video videoView;
    private TrackListener trackListener;
    private DataListener dataListener;
    /**
     * Stored as {startX, startY, endX, endY}; null means there is nothing to send.
     */
    private int[] rect;

    private final Runnable sendRect = new Runnable() {
        @Override
        public void run() {
            if (rect != null && trackListener != null) {
                // Each send reports track status 1.
                trackListener.onTrackRect(rect[0], rect[1], rect[2], rect[3], 1);
                handler.postDelayed(this, SEND_INTERVAL_MS);
            }
        }
    };

    public void bindOverlay(X8TrackOverlayView overlayView, FimiH264Video videoView, TrackListener listener) {
        this.overlayView = overlayView;
        this.videoView = videoView;
        this.trackListener = listener;
    }

    public void setListener(DataListener listener) {
        this.dataListener = listener;
    }

    public void setRect(int startX, int startY, int endX, int endY) {
        rect = new int[]{startX, startY, endX, endY};
        // Removing the task first keeps a single send loop running; the new rectangle goes out at
        // once, then every 200 ms.
        handler.removeCallbacks(sendRect);
        handler.post(sendRect);
    }

    /**
     * Resumes sending the kept rectangle; without one it does nothing.
     */
    public void start() {
        if (rect != null) {
            handler.removeCallbacks(sendRect);
            handler.post(sendRect);
        }
    }

    public void reset() {
        rect = null;
        handler.removeCallbacks(sendRect);
    }

    public void stop() {
        reset();
    }
}
