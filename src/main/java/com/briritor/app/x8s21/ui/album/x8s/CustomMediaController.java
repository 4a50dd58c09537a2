/*
 * Drives a video player's on-screen controls by wiring a seek bar, two play/pause buttons, a
 * return button and touches on the root view to an IFmMediaPlayer. A main-looper Handler carries
 * two messages: what 1 hides the control panel, and what 2 refreshes the elapsed time and seek bar
 * and reschedules itself every second. Seek bar progress is a 0–100 percentage of the duration
 * last read in updateProgress, so seeking maps back to milliseconds through mDuration. The panel
 * hides itself 3 s after showController unless a touch move or a drag cancels that message, and
 * setControllerEnabled(false) keeps showController from showing it.
 */
package com.briritor.app.x8s21.ui.album.x8s;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.LogUtils;

import com.briritor.app.x8s21.R;
import com.briritor.media.IFmMediaPlayer;

public class CustomMediaController {

    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageView miniPlayButton;
    private ImageView playButton;
    private TextView photoNameView;
    private ImageView returnButton;
    /**
     * True while the user drags the seek bar; updateProgress returns early then, so polling does
     * not move the thumb under the finger.
     */
    private boolean seeking;
    private IFmMediaPlayer mediaPlayer;
    /**
     * Polling period in ms, also the delay before the first tick after a seek.
     */
    private final int updateIntervalMs = 1000;
    /**
     * Read only in updateProgress, so it stays 0 until the first tick, and a seek before that maps
     * to position 0.
     */
    private long mDuration;
    /**
     * The touch handler reads this to decide whether a press hides or shows the panel.
     */
    private boolean controllerShowing;
    private View controllerView;
    /**
     * Checked only by showController; hideController ignores it.
     */
    private boolean enabled;
    private View rootView;
    private OnReturnClickListener listener;

    public interface OnReturnClickListener {
        void onReturnClicked();
    }

    /**
     * Bound to the main looper so view updates run on the UI thread; codes 1 and 2 match
     * MSG_HIDE_CONTROLLER and MSG_UPDATE_PROGRESS below.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideController();
                    break;
                case 2:
                    updateProgress();
                    break;
            }
        }
    };

    /**
     * contentView must hold both the media_contoller panel and player_btn; views are looked up
     * before bindListeners because it dereferences them.
     */
    public CustomMediaController(OnReturnClickListener onReturnClickListener, View contentView, IFmMediaPlayer mediaPlayer) {
        this.rootView = contentView;
        this.mediaPlayer = mediaPlayer;
        this.controllerView = contentView.findViewById(R.id.media_contoller);
        this.controllerView.setVisibility(View.INVISIBLE);
        this.controllerShowing = false;
        this.seeking = false;
        this.enabled = true;
        this.listener = onReturnClickListener;
        findViews();
        bindListeners();
    }

    private void findViews() {
        seekBar = controllerView.findViewById(R.id.play_sb);
        totalTimeView = controllerView.findViewById(R.id.total_time_tv);
        currentTimeView = controllerView.findViewById(R.id.time_current_tv);
        miniPlayButton = controllerView.findViewById(R.id.mini_player_btn);
        // Looked up in the root view, not the panel, so hiding the panel leaves this button's
        // visibility alone.
        playButton = rootView.findViewById(R.id.player_btn);
        currentTimeView.setText(formatTime(0) + "");
        photoNameView = controllerView.findViewById(R.id.tv_photo_name);
        returnButton = controllerView.findViewById(R.id.ibtn_return);
        // Progress is a percentage, 0 to 100.
        seekBar.setMax(100);
    }

    /**
     * Returns the current position, or 0 while seeking; the early return skips rescheduling, so
     * polling stops until message 2 is sent again.
     */
    private long updateProgress() {
        if (seeking) return 0;
        long position = mediaPlayer.getCurrentPosition();
        mDuration = mediaPlayer.getDuration();
        // Sets the text only when the formatted duration differs, avoiding a setText every second.
        if (!(formatTime(mDuration)).equals(totalTimeView.getText().toString()))
            totalTimeView.setText(formatTime(mDuration));
        if (seekBar != null) {
            if (mDuration > 0) {
                // Multiplying before dividing keeps integer precision: position 30000 ms of 120000
                // ms gives 100 * 30000 / 120000 = 25.
                long pos = 100 * position / mDuration;
                // Either clause holds only once position reaches 1000 ms, so the bar stays at 0
                // for the first second.
                if ((int) (position / 1000) % 60 > 0 || position >= 1000) {
                    seekBar.setProgress((int) pos);
                } else {
                    seekBar.setProgress(0);
                }
            }
        }
        String s = formatTime(position);
        currentTimeView.setText(s);
        // This reschedule keeps the loop alive; removing message 2 stops it.
        handler.sendEmptyMessageDelayed(2, updateIntervalMs);
        return position;
    }

    private void bindListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Duration 120000 ms and i 25 give 30000 ms, shown as "00:30"; when updateProgress
                // sets progress itself, it overwrites this text right after with the exact
                // position.
                String string = formatTime((long) (mDuration * i * 1.0f / 100.0f));
                currentTimeView.setText(string);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Refreshes once before seeking is set so mDuration is current; the tick it
                // schedules is removed on the next line.
                updateProgress();
                seeking = true;
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                // showController arms a hide, which is removed so the panel stays up during the
                // drag.
                showController();
                handler.removeMessages(MSG_HIDE_CONTROLLER);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Converts percent back to ms; progress 50 with duration 90000 gives 45000.
                int seekPos = (int) (mDuration * seekBar.getProgress() * 1.0f / 100.0f);
                LogUtils.logVerbose("CustomMediaController", "seekPos=" + seekPos);
                mediaPlayer.seekTo(seekPos);
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                seeking = false;
                // Restarts polling one interval later whether or not the player is playing.
                handler.sendEmptyMessageDelayed(2, updateIntervalMs);
                showController();
            }
        });
        // Consumes every touch: a press toggles the panel, a release re-arms the 3 s hide if
        // showing, and a move cancels the pending hide.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (controllerShowing) {
                            showController();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (controllerShowing) {
                            CustomMediaController.this.hideController();
                        } else {
                            CustomMediaController.this.showController();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handler.removeMessages(MSG_HIDE_CONTROLLER);
                        break;
                }
                return true;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        miniPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReturnClicked();
                }
                // Drops every pending hide and progress message so no tick touches the views after
                // returning.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private static final int MSG_HIDE_CONTROLLER = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;

    /**
     * Truncates to whole seconds, and hours appear only when nonzero: 3725000 ms gives "01:02:05",
     * 65000 ms gives "01:05".
     */
    private String formatTime(long milliseconds) {
        int totalSeconds = (int) (milliseconds / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Acts only when showing, and cancels any pending hide.
     */
    public void hideController() {
        if (controllerShowing) {
            controllerShowing = false;
            handler.removeMessages(MSG_HIDE_CONTROLLER);
            controllerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the play icons and the big button and stops polling without touching the player.
     */
    public void showPlayButtons() {
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses by the player's own state, not by the icons.
     */
    public void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Cancels both polling and auto-hide so the panel stays as it is while paused.
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        playButton.setVisibility(View.VISIBLE);
        mediaPlayer.pause();
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_HIDE_CONTROLLER);
    }

    /**
     * Makes the panel visible without setting controllerShowing or arming a hide.
     */
    public void resetState() {
        currentTimeView.setText(formatTime(0) + "");
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        seekBar.setProgress(0);
        playButton.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        controllerView.setVisibility(View.VISIBLE);
    }

    public void setMediaInfo(String name, String totalTime) {
        photoNameView.setText(name);
        totalTimeView.setText(totalTime);
    }

    /**
     * Enabling shows the panel at once with no auto-hide armed; disabling does not hide it.
     */
    public void setControllerEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            controllerShowing = true;
            controllerView.setVisibility(View.VISIBLE);
        }
    }

    public void showController() {
        if (!enabled) return;
        controllerShowing = true;
        controllerView.setVisibility(View.VISIBLE);
        hideControllerDelayed(3000);
    }

    public void hideControllerDelayed(int showControlDuration) {
        // Removing first leaves one pending hide, so the delay counts from the latest call.
        handler.removeMessages(MSG_HIDE_CONTROLLER);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, showControlDuration);
    }

    /**
     * 开始播放媒体内容
     */
    public void startPlayback() {
        // The big button hides and the mini icon switches to stop before the player starts;
        // polling then begins.
        playButton.setVisibility(View.GONE);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_stop_selector);
        mediaPlayer.start();
        startProgressUpdates();
    }

    public void startProgressUpdates() {
        // The first tick comes one interval (1 s) after this call, replacing any pending tick.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, updateIntervalMs);
        // Also arms the 3 s auto-hide.
        showController();
    }
}
