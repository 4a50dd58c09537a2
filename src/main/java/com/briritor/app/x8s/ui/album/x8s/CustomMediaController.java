/*
 * Drives a playback overlay for an IFmMediaPlayer: it toggles play and pause, shows elapsed and
 * total time, and maps a seek bar with range 0 to 100 onto the media duration. A Handler on the
 * main looper carries two messages: what=1 hides the overlay, and what=2 runs a progress refresh
 * that posts itself again one second later. Touches on the root view toggle the overlay, and each
 * show restarts a three-second auto-hide timer. Ticks are scheduled by startProgressUpdates and
 * after a seek ends, and pausing, resetting or showPlayState remove pending ticks. The constructor
 * looks up its views at once, so the layout must already contain them.
 */
package com.briritor.app.x8s.ui.album.x8s;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.LogUtils;

import com.briritor.app.x8s.R;
import com.briritor.media.IFmMediaPlayer;

/**
 * the base template of controller view which used to control the play state of
 * player
 */
public class CustomMediaController {
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView photoNameView;
    private SeekBar seekBar;
    private ImageView miniPlayButton, playButton, returnButton;
    private boolean controlsVisible;
    private IFmMediaPlayer mediaPlayer;
    private View rootView, controllerView;
    /**
     * Refreshed from the player on each tick; seek math uses this cached value, which stays zero
     * until the first tick, so a seek before then maps to position 0.
     */
    private long duration;
    /**
     * userSeeking is true while the seek bar is dragged, so ticks do not overwrite the dragged
     * position; controlsEnabled gates showControls.
     */
    private boolean userSeeking, controlsEnabled;
    private final int messageDelayMs = 1000;

    private PlayerControlListener listener;

    /**
     * Bound to the main looper, so hiding and progress updates run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideControls();
                    break;
                //主循环，每隔1秒运行一次
                case 2:
                    updateProgress();
                    break;

                default:
                    break;
            }
        }

    };

    public CustomMediaController(final PlayerControlListener listener,
                                 final View rootView,
                                 IFmMediaPlayer mediaPlayer) {
        // The overlay starts hidden, and findViews must run before bindListeners because the
        // listeners attach to the views it finds.
        this.rootView = rootView;
        this.mediaPlayer = mediaPlayer;
        controllerView = rootView.findViewById(R.id.media_contoller);
        controllerView.setVisibility(View.INVISIBLE);
        controlsVisible = false;
        userSeeking = false;
        controlsEnabled = true;
        this.listener = listener;
        findViews();
        bindListeners();
    }

    // time format
    private String formatTime(long time) {
        // Truncates to whole seconds and drops the hour field when it is zero, e.g. 3725000 ms
        // gives 1 h, 2 m, 5 s, so "01:02:05", while 65000 ms gives "01:05".
        int total = (int) (time / 1000);
        int s = total % 60;
        int m = total / 60 % 60;
        int h = total / 3600;
        String result;
        if (h <= 0) {
            result = String.format("%02d:%02d", m, s);
        } else {
            result = String.format("%02d:%02d:%02d", h, m, s);
        }
        return result;
    }

    private void bindListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is a percentage of the cached duration, e.g. 25 of 200000 ms shows
                // "00:50"; this also fires when the code itself calls setProgress.
                currentTimeView.setText(formatTime((long) (duration * progress * 1.0f / 100)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //当手动拖动seekbar时候，先执行一次主循环，然后取消主循环进度自动更新
                updateProgress();
                userSeeking = true;
                // One tick refreshes duration and the labels, and then the tick it posted is
                // removed so no update fights the drag; the hide message is removed after
                // showControls so the overlay stays up while dragging.
                handler.removeMessages(2);
                showControls();
                handler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                // Converts the percentage back to milliseconds, e.g. 40 of 200000 ms seeks to
                // 80000.
                int seekPos = (int) (duration * seekBar.getProgress()
                        * 1.0f / 100);
                LogUtils.logVerbose("CustomMediaController", "seekPos=" + seekPos);
                mediaPlayer.seekTo(seekPos);
                handler.removeMessages(2);
                userSeeking = false;
                // Ticks resume after one second, and showControls starts a new three-second hide
                // timer.
                handler.sendEmptyMessageDelayed(2, 1000);
                showControls();
            }

        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN toggles the overlay, UP calls showControls again only when DOWN left it
                // shown, restarting the hide timer, and MOVE cancels a pending hide; returning
                // true keeps UP and MOVE events coming to this listener after DOWN.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (controlsVisible) {//如果控制视图正在显示，则立即隐藏
                            hideControls();
                        } else {
                            showControls();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (controlsVisible) {//由于第一次点击判断到控制视图显示，则在up事件中调用控制视图延时
                            showControls();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handler.removeMessages(1);
                        break;
                    default:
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
                    listener.onReturnClick();
                }
                // Clears every pending hide and tick so none runs after leaving.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void findViews() {
        seekBar = (SeekBar) controllerView.findViewById(R.id.play_sb);
        totalTimeView = (TextView) controllerView.findViewById(R.id.total_time_tv);
        currentTimeView = (TextView) controllerView.findViewById(R.id.time_current_tv);
        miniPlayButton = (ImageView) controllerView.findViewById(R.id.mini_player_btn);
        // The large play button comes from the root view rather than the overlay, so it stays
        // visible while the overlay is hidden.
        playButton = (ImageView) rootView.findViewById(R.id.player_btn);
        currentTimeView.setText("" + formatTime(0));
        photoNameView = (TextView) controllerView.findViewById(R.id.tv_photo_name);
        returnButton = (ImageView) controllerView.findViewById(R.id.ibtn_return);
        // A fixed maximum of 100 makes every progress value a percentage.
        seekBar.setMax(100);
    }

    private long updateProgress() {
        //seekbar为手动拖动的时候不进行主循环如下内容
        if (userSeeking) {
            // Returns without posting another tick, so the loop stops until onStopTrackingTouch
            // restarts it.
            return 0;
        }
        //获取当前播放的时间位置
        long position = mediaPlayer.getCurrentPosition();
        duration = mediaPlayer.getDuration();
        // The total label is rewritten only when the formatted duration changes.
        if (!formatTime(duration).equals(totalTimeView.getText().toString())) {
            totalTimeView.setText(formatTime(duration));
        }
        if (seekBar != null) {
            // With a duration of zero or less the bar is left alone, which also avoids dividing by
            // zero.
            if (duration > 0) {
                // e.g. position 30000 and duration 120000 give 25.
                long percentLong = 100 * position / duration;
                int percent = (int) percentLong;
                int seconds = (int) (position / 1000) % 60; // 当前时间的秒数
                // For a non-negative position this holds only from 1000 ms on, so the bar stays at
                // 0 through the first second.
                if (seconds > 0 || position >= 1000) {
                    seekBar.setProgress(percent);
                } else {
                    seekBar.setProgress(0);
                }
            }
        }
        String time = formatTime(position);
        currentTimeView.setText(time);
        // Posting again on each run keeps the one-second loop alive until message 2 is removed.
        handler.sendEmptyMessageDelayed(2, 1000);
        return position;
    }

    /**
     * 隐藏进度条及按钮控制视图
     */
    public void hideControls() {
        // Already hidden means nothing to do, so repeated hides are harmless.
        if (controlsVisible) {
            controlsVisible = false;
            handler.removeMessages(1);
            controllerView.setVisibility(View.INVISIBLE);
        }
    }

    public void showPlayState() {
        // Shows the play icons and stops ticks, but leaves the player state and overlay visibility
        // as they are.
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        handler.removeMessages(2);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * 播放暂停切换
     */
    public void togglePlayPause() {
        // The choice follows the player's own state, not the icon shown.
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * 暂停播放按钮
     */
    public void pausePlayback() {
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        // Cancelling the hide message keeps a shown overlay up while paused.
        playButton.setVisibility(View.VISIBLE);
        mediaPlayer.pause();
        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    /**
     * reset the controller to initial state
     */
    public void resetState() {
        // Returns the labels, bar and icons to their start values, stops ticks and shows the
        // overlay without scheduling a hide.
        currentTimeView.setText("" + formatTime(0));
        playButton.setImageResource(R.drawable.album_btn_media_play_big_selector);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_play_selector);
        seekBar.setProgress(0);
        playButton.setVisibility(View.VISIBLE);
        handler.removeMessages(2);
        controllerView.setVisibility(View.VISIBLE);
    }

    public void setFileInfo(String fileName, String totalTime) {
        photoNameView.setText(fileName);
        // A later tick replaces this text when the formatted duration differs from it.
        totalTimeView.setText(totalTime);
    }

    /**
     * 设置是否允许显示控制器，允许时立即显示控制视图
     */
    public void setControlsEnabled(boolean isEnabled) {
        this.controlsEnabled = isEnabled;
        // Enabling shows the overlay with no hide timer; disabling leaves the overlay as it is and
        // only blocks later calls to showControls.
        if (isEnabled) {
            controlsVisible = true;
            controllerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示进度条及按钮控制视图
     */
    public void showControls() {
        // While disabled, touches and seek events never bring the overlay up.
        if (!controlsEnabled) {
            return;
        }
        controlsVisible = true;
        controllerView.setVisibility(View.VISIBLE);
        hideControlsDelayed(3000);
    }

    /**
     * 延时隐藏控制视图
     *
     * @param delayMs 延时毫秒数
     */
    public void hideControlsDelayed(int delayMs) {
        // Removing first leaves one pending hide, so each call restarts the delay.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delayMs);
    }

    public void startPlayback() {
        // During playback the large button is gone and the small button shows the stop icon.
        playButton.setVisibility(View.GONE);
        miniPlayButton.setImageResource(R.drawable.x8_btn_media_stop_selector);
        mediaPlayer.start();
        startProgressUpdates();
    }

    /**
     * 开始进度更新并显示进度条以及按钮控制视图
     */
    public void startProgressUpdates() {
        // The first tick comes one second after playback starts, replacing any pending tick.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 1000);
        // Showing here starts the three-second hide timer.
        showControls();
    }

    /**
     * Receives the return button click, after which all pending messages are cleared.
     */
    public interface PlayerControlListener {
        void onReturnClick();
    }
}
