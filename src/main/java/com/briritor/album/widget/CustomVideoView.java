/*
 * Builds its children in code: a black, parent-filling RelativeLayout holding a centered VideoView
 * and a back TextView added after it, so the button is drawn over the video. Playback runs
 * setDataSource, then startPlay, which also starts the progress poller; completion or release
 * stops the poller and clears started, so startPlay can run again. Every callback checks for a
 * null listener, so the listener is optional.
 */
package com.briritor.album.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Full-size video player: the video with a back button; a tap on the video pauses or resumes it.
 * The listener hears start, pause, progress (milliseconds, twice a second), completion and back.
 */
public class CustomVideoView extends RelativeLayout {
    private final VideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoEventListener listener;
    private String dataSource;
    /**
     * Set by startPlay and cleared on completion or release; a tap that pauses leaves it true.
     */
    private boolean started;

    public interface VideoEventListener {
        void onPlayStart();

        void onPlayPause();

        void onPlayProgress(int position);

        void onPlayComplete();

        void onBackClick();
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null && videoView.isPlaying()) {
                listener.onPlayProgress(videoView.getCurrentPosition());
            }
            // Reposts every 500 ms even while paused, reporting only when playing; only
            // completion, release or a new startPlay removes it.
            handler.postDelayed(this, 500);
        }
    };

    public CustomVideoView(Context context, ViewGroup parent) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);
        videoView.setOnCompletionListener(mp -> {
            started = false;
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPlayComplete();
            }
        });
        videoView.setOnClickListener(v -> togglePause());
        TextView back = new TextView(context);
        back.setText("<");
        back.setTextColor(Color.WHITE);
        back.setTextSize(24);
        back.setGravity(Gravity.CENTER);
        back.setPadding(24, 12, 24, 12);
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDataSource(String path) {
        this.dataSource = path;
        if (path != null) {
            // A null path is kept in dataSource but not handed to the VideoView, which keeps any
            // earlier path, while startPlay now refuses to start.
            videoView.setVideoPath(path);
        }
    }

    public void setListener(VideoEventListener listener) {
        this.listener = listener;
    }

    /** Starts playback once; later calls while it is started do nothing. */
    public void startPlay() {
        if (started || dataSource == null) {
            return;
        }
        started = true;
        videoView.start();
        // Removing first means at most one poller chain is queued.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (listener != null) {
            listener.onPlayStart();
        }
    }

    /**
     * onPlayPause fires on every tap, resuming included; started and the poller are left as they
     * are, so a tap before startPlay starts the VideoView without setting started.
     */
    private void togglePause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        if (listener != null) {
            listener.onPlayPause();
        }
    }

    /**
     * The listener and data source stay set, so startPlay may be called again afterwards.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        videoView.stopPlayback();
        started = false;
    }
}
