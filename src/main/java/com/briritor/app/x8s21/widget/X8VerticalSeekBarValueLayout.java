/*
 * Shows a vertical slider with a floating value label and sends the chosen value to the aircraft
 * through DroneCommands.setChannel. Internal progress runs from PROGRESS_OFFSET (20) up to
 * maxProgress, while the seek bar works 20 lower, from 0 to maxProgress - 20. The label shows
 * progress / 20 as an "x" multiple. Slider changes pass through a PublishSubject debounced for 500
 * ms before sending, and a failed send rolls back to acceptedProgress, the last value the aircraft
 * confirmed. A PeriodicTask calls the timeout listener 3 s after a slide ends unless a new slide
 * starts first.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.common.foundation.PeriodicTask;

import app.model3.AckSingleInt;
import app.model3.AckStateByte;
import app.model3.AutoCameraStateADV;

import app.midaro.mission.DroneCommands;
import app.midaro.panel.ZoomPanel;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import services.LazyServices;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;

public class X8VerticalSeekBarValueLayout extends RelativeLayout implements X8VerticalSeekBar.OnSlideChangeListener{

    private View rootView;
    private X8VerticalSeekBar seekBar;
    private TextView valueText;
    private String unit;

    /**
     * Upper bound of internal progress; the seek bar's own maximum is always set to this minus
     * PROGRESS_OFFSET.
     */
    private int maxProgress = 60;
    private int progress = 0;

    private Handler handler;
    private PublishSubject<Integer> progressSubject;
    private Disposable disposable;
    /**
     * The last value handed to sendProgress by the debounced stream, or set by setProgress; an
     * equal value arriving again is not re-sent.
     */
    private int targetProgress = 0;
    /**
     * The last value confirmed by a successful send or load, restored when a send fails.
     */
    private int acceptedProgress = 0;
    /**
     * Internal progress equals seek bar progress plus this offset, so seek bar 0 shows "1.00x".
     */
    private static int PROGRESS_OFFSET = 20;
    private static int MAX_PROGRESS_DEFAULT = 60;
    private static int MAX_PROGRESS_ALT = 52;
    private static int MAX_PROGRESS_18 = 36;
    private static int MAX_PROGRESS_25 = 24;
    private boolean showTextRight = false;
    private TimeoutRunnable timeoutTask;
    private PeriodicTask timer;

    public X8VerticalSeekBarValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        handler = new Handler();

        timeoutTask = new TimeoutRunnable();

        rootView = LayoutInflater.from(context).inflate(R.layout.x8s21_vertical_seek_bar_value_layout, this, true);
        seekBar = findViewById(R.id.verticalSeekBar);
        valueText = findViewById(R.id.tv_value);
        seekBar.setProgress(0);
        seekBar.setMaxProgress(maxProgress - PROGRESS_OFFSET);
        seekBar.setOrientation(0);

        // Measures with UNSPECIFIED so both heights are known before layout and can be passed to
        // the seek bar for positioning.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        valueText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        seekBar.setViewHeights(rootView.getMeasuredHeight(), valueText.getMeasuredHeight());

        seekBar.setOnSlideChangeListener(this);

        unit = "x";

        initValueSubscription();
    }

    private void initValueSubscription() {
        progressSubject = PublishSubject.create();
        // Debounce lets a value through only after the slider has been still for 500 ms. Results
        // are delivered on the main thread, and the Disposable is kept so onDetachedFromWindow can
        // cancel the subscription.
        progressSubject.debounce(500, TimeUnit.MILLISECONDS).subscribeOn(LazyServices.getMediaService()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                X8VerticalSeekBarValueLayout.this.disposable = disposable;
            }

            @Override
            public void onNext(Integer value) {
                // Drops values equal to the last target, which also filters the delayed
                // re-emission from onSlideStop and values already set by setProgress.
                if (targetProgress != value) {
                    targetProgress = value;
                    sendProgress(targetProgress);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    @Override
    public void onProgressChanged(X8VerticalSeekBar x8VerticalSeekBar, int progress) {
        // With showTextRight, the seek bar is shifted right by the label's width and the label
        // follows only the thumb's y. Otherwise the label moves to the thumb's x and y.
        if (showTextRight) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seekBar.getLayoutParams());
            params.setMargins(valueText.getMeasuredWidth(), 0, 0, 0);
            seekBar.setLayoutParams(params);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(valueText.getLayoutParams());

            textParams.setMargins(0, seekBar.getDestY(), 0, 0);
            valueText.setLayoutParams(textParams);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(valueText.getLayoutParams());

            params.setMargins(seekBar.getDestX(), seekBar.getDestY(), 0, 0);
            valueText.setLayoutParams(params);
        }

        this.progress = progress + PROGRESS_OFFSET;

        // For example, seek bar progress 10 gives internal 30 and shows "1.50x"; at max 60, seek
        // bar 40 shows "3.00x".
        valueText.setText(String.format("%.2f", this.progress / 20.0f) + unit);

        progressSubject.onNext(this.progress);
    }

    @Override
    public void onSlideStop(X8VerticalSeekBar x8VerticalSeekBar, int progress) {
        // Re-emits the current progress 510 ms after release, just past the 500 ms debounce
        // window. If that value was already sent, the targetProgress check drops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressSubject.onNext(X8VerticalSeekBarValueLayout.this.progress);
            }
        }, 510);
        // Each release restarts the 3 s timeout countdown.
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the subscription, the timer and any posted runnables, so nothing touches the
        // view after it leaves the window.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        stopTimer();
        handler.removeCallbacksAndMessages(null);
    }

    public void stopTimer(){
        if(timer!=null){
            timer.stop();
        }
    }

    /**
     * Stops the periodic timer before notifying, so each start yields one timeout. Nothing happens
     * if no listener is set.
     */
    class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if (timeoutListener != null) {
                stopTimer();
                timeoutListener.onTimeout();
            }
        }
    }

    /**
     * Both calls are requests answered through callbacks. setProgress in loadProgress clamps
     * against whatever maxProgress holds when its reply arrives.
     */
    public void setMinMax(final DroneCommands droneCommands) {
        updateMaxProgress(droneCommands);
        loadProgress(droneCommands);
    }

    public void setProgress(int progress) {
        // Clamps to the range 20 to maxProgress. For example, 70 with max 52 becomes 52, and 5
        // becomes 20. Setting targetProgress keeps the debounced stream from re-sending the same
        // value.
        progress = Math.max(Math.min(progress, maxProgress), PROGRESS_OFFSET);
        this.progress = progress;
        this.targetProgress = progress;
        seekBar.setProgress(progress - PROGRESS_OFFSET);
    }

    /**
     * true steps down and false steps up by one seek bar unit, bounded to 0 to maxProgress - 20.
     * The value is sent at once, bypassing the debounce.
     */
    public void stepProgress(boolean step) {
        int originProgress = seekBar.getProcess();
        if (step) {
            originProgress--;
            if (originProgress < 0) {
                originProgress = 0;
            }
        } else {
            originProgress++;
            if (originProgress > maxProgress - PROGRESS_OFFSET) {
                originProgress = maxProgress - PROGRESS_OFFSET;
            }
        }
        setProgress(originProgress + PROGRESS_OFFSET);
        sendProgress(targetProgress);
    }

    public void updateMaxProgress(final DroneCommands droneCommands) {
        AutoCameraStateADV cameraState = DroneManager.getInstance().getCameraManager().getController();
        if (cameraState == null)
            return;
        int mode = cameraState.getMode();
        // For the camera modes listed here, the default maximum is applied without asking the
        // aircraft.
        if (mode == 16 || mode == 17 || mode == 19 || mode == 20 || mode == 21 || mode == 22) {
            this.maxProgress = MAX_PROGRESS_DEFAULT;
            seekBar.setMaxProgress(maxProgress - PROGRESS_OFFSET);
            return;
        }
        // Otherwise flag 24 is queried and the reply's value selects the maximum; for example, 18
        // gives 36, a seek bar range of 0 to 16. Values in none of the lists keep the previous
        // maxProgress, and a failed query re-applies the current one.
        droneCommands.setFlag((byte) 24, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.success) {
                    int mode = ((AckSingleInt) o).getValue();
                    if (mode == 8 || mode == 9 || mode == 10 || mode == 13 || mode == 14 || mode == 15 || mode == 0 || mode == 1 || mode == 22) {
                        maxProgress = MAX_PROGRESS_DEFAULT;
                    } else if (mode == 11 || mode == 12 || mode == 20 || mode == 21) {
                        maxProgress = MAX_PROGRESS_ALT;
                    } else if (mode == 18) {
                        maxProgress = MAX_PROGRESS_18;
                    } else if (mode == 25 || mode == 26) {
                        maxProgress = MAX_PROGRESS_25;
                    }
                    seekBar.setMaxProgress(maxProgress - PROGRESS_OFFSET);
                } else {
                    seekBar.setMaxProgress(maxProgress - PROGRESS_OFFSET);
                }
            }
        });
    }

    public void sendProgress(final int progress) {
        // Converts to seek bar scale before sending; for example, internal 45 is sent as 25.
        final int channelValue = progress - PROGRESS_OFFSET;
        DroneCommands.getInstance().setChannel(channelValue, new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.success) {
                    // Records the confirmed value as the new rollback point.
                    X8VerticalSeekBarValueLayout.this.progress = channelValue + PROGRESS_OFFSET;
                    acceptedProgress = channelValue + PROGRESS_OFFSET;
                } else {
                    // On failure, the bar is reset to the last accepted progress, clamped to the
                    // current range.
                    setProgress(acceptedProgress);
                }
            }
        });
    }

    public void startTimer() {
        if (timer == null) {
            // Built once, with a 3 s initial delay and period. Stopping and then starting restarts
            // the countdown from the beginning.
            timer = PeriodicTask.builder().setInitialDelay(3.0).setPeriod(3.0).setHandlerAndAction(handler, timeoutTask).build();
        }
        if (timer != null) {
            timer.stop();
            timer.start();
        }
    }

    @Override
    public void onSlideStart(X8VerticalSeekBar x8VerticalSeekBar, int progress) {
        // Touching the slider cancels a pending timeout.
        stopTimer();
    }

    /**
     * Uses ZoomPanel's listener type; when it is null, timeouts are ignored.
     */
    private ZoomPanel.OnTimeoutListener timeoutListener;
    public void setOnTimeoutListener(ZoomPanel.OnTimeoutListener listener) {
        this.timeoutListener = listener;
    }

    /**
     * Takes effect on the next onProgressChanged, which repositions the bar and label.
     */
    public void setShowTextRight(boolean showTextRightAndSeekBarLeft) {
        this.showTextRight = showTextRightAndSeekBarLeft;
    }

    public void loadProgress(DroneCommands droneCommands) {
        droneCommands.requestBattery(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                // The reply value is on seek bar scale, so the offset is added. acceptedProgress
                // takes the clamped result. On failure or a null reply, the current progress is
                // re-applied and clamped to the current range.
                if (cmdResult.success&&o!=null) {
                    int light = ((AckStateByte) o).getValue();
                    setProgress(light + PROGRESS_OFFSET);
                    acceptedProgress = progress;
                } else {
                    setProgress(progress);
                }
            }
        });
    }
}
