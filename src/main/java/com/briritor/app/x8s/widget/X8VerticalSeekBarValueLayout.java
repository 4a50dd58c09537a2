/*
 * Hosts a vertical slider with a floating value label and keeps the slider in sync with the
 * aircraft. Slider positions run from 0 to maxProgress - minValue, and the stored progress is that
 * position plus minValue. The label shows progress / 20 with the unit. Drag changes pass through a
 * reactive chain before reaching sendProgress, while stepProgress sends directly. Failed sends
 * roll the slider back to confirmedProgress. After a drag ends, a periodic timer fires
 * TimeoutTask, and that task notifies the timeout listener.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.common.foundation.PeriodicTask;

import app.model3.AckSingleInt;
import app.model3.AckStateByte;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.midaro.mission.DroneCommands;
import holder.ParamViewHolder;

import s7.g_2;

import java.util.concurrent.TimeUnit;

public class X8VerticalSeekBarValueLayout extends RelativeLayout
        implements X8VerticalSeekBar.OnSlideChangeListener {

    private View rootView;
    private X8VerticalSeekBar seekBar;
    private TextView valueText;
    private int maxProgress = 60;
    private int progress = 0;
    private String unit;
    private PeriodicTask repeatTimer;
    private boolean showTextOnRight = false;
    private Handler handler = new Handler();
    private ParamViewHolder.OnTimeoutListener timeoutListener;
    private j8.a_2<Integer> progressSubject;
    private v7.b_2 disposable;
    private int lastProgress = 0;
    private TimeoutTask timeoutTask = new TimeoutTask();
    /**
     * Static fields are initialised before any instance exists, so this starts at 20. It holds the
     * last value the aircraft accepted or reported and is the rollback target for a failed send.
     */
    private int confirmedProgress = minValue;

    private static int minValue = 20;
    private static int maxValue = 60;
    private static int midValue = 52;
    private static int lowValue = 36;
    private static int lowestValue = 24;

    public X8VerticalSeekBarValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        rootView = LayoutInflater.from(context).inflate(R.layout.x8_vertical_seek_bar_value_layout,this,true);
        seekBar = (X8VerticalSeekBar) findViewById(R.id.verticalSeekBar);
        valueText = (TextView) findViewById(R.id.tv_value);
        seekBar.setProgress(0);
        // The slider range is offset by minValue. With the default maxProgress of 60 it spans
        // 0..40.
        seekBar.setMaxProgress(maxProgress - minValue);
        seekBar.setOrientation(0);
        // Measuring with spec 0 (unspecified) gives the natural heights before any layout pass,
        // and initHeights needs those heights.
        rootView.measure(0, 0);
        valueText.measure(0, 0);
        seekBar.initHeights(rootView.getMeasuredHeight(), valueText.getMeasuredHeight());
        seekBar.setOnSlideChangeListener(this);

        unit = "x";
        setupProgressSubscription();
    }

    private void setupProgressSubscription() {
        progressSubject = j8.a_2.y();
        // Values pushed with a(...) reach the a(Integer) callback below. There, a value equal to
        // lastProgress is dropped, so repeats cause no second send.
        progressSubject.u(500L, TimeUnit.MILLISECONDS)
                .t(i8.a_2.b())
                .l(u7.a_2.a())
                .b(new g_2<Integer>() {
                    @Override
                    public void a(Integer progress) {
                        if (lastProgress != progress) {
                            lastProgress = progress;
                            sendProgress(lastProgress);
                        }
                    }

                    @Override
                    public void c(v7.b_2 d) {
                        // The handle kept here is released in onDetachedFromWindow.
                        disposable = d;
                    }

                    @Override
                    public void f(Throwable e) {

                    }

                    @Override
                    public void g() {

                    }
                });
    }

    @Override
    public void onSlideChange(X8VerticalSeekBar seekBar, int progress) {
        // In right mode the slider is shifted right by the label's width and the label follows the
        // thumb vertically. Otherwise the label is placed at the thumb's x and y.
        if(showTextOnRight){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    this.seekBar.getLayoutParams());
            lp.setMargins(this.valueText.getMeasuredWidth(),0,0,0);
            this.seekBar.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(this.valueText.getLayoutParams());
            lp2.setMargins(0, this.seekBar.getDestY(),0,0);
            this.valueText.setLayoutParams(lp2);
        }else{
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    this.valueText.getLayoutParams());
            lp.setMargins(this.seekBar.getDestX(), this.seekBar.getDestY(),0,0);
            this.valueText.setLayoutParams(lp);
        }

        this.progress = progress + minValue;
        // Example: slider position 10 gives progress 30, shown as "1.50x". The top of 60 shows
        // "3.00x".
        valueText.setText(String.format("%.2f", this.progress / 20.0f)  + unit);

        progressSubject.a(this.progress);
    }

    @Override
    public void onSlideEnd(X8VerticalSeekBar seekBar, int progress) {
        // The current value is pushed again 510 ms later, just past the 500 ms given to the chain,
        // so the final position is offered once more. The lastProgress check skips it if it was
        // already sent.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressSubject.a(X8VerticalSeekBarValueLayout.this.progress);
            }
        }, 510L);

        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the handler's callbacks also drops a pending re-push and the timer's runnables,
        // so nothing runs against a detached view.
        if (disposable != null && !disposable.b()) {
            disposable.d();
        }
        stopTimer();
        handler.removeCallbacksAndMessages(null);
    }
    public void stopTimer() {
        if (repeatTimer != null) {
            repeatTimer.stop();
        }
    }
    /**
     * Both requests are asynchronous and their callbacks may arrive in either order. If the sync
     * result lands first, setProgress clamps it against the maxProgress that is current at that
     * moment.
     */
    public void setMinMax(DroneCommands commands) {
        updateMaxProgress(commands);
        syncProgress(commands);
    }
    /**
     * Clamps into minValue..maxProgress, e.g. 70 becomes 60 and 10 becomes 20. It also sets
     * lastProgress, so the chain will not resend this same value.
     */
    public void setProgress(int progress) {
        if (progress > maxProgress) {
            progress = maxProgress;
        }

        if (progress < minValue) {
            progress = minValue;
        }

        this.progress = progress;
        this.lastProgress = progress;
        seekBar.setProgress(progress - minValue);
    }

    public void stepProgress(boolean isSub) {
        // Works in slider units (0-based), then converts back by adding minValue. The send goes
        // out immediately, bypassing the chain.
        int proc = seekBar.getProcess();
        if(isSub) {
            proc--;
            if (proc < 0) {
                proc = 0;
            }
        } else {
            proc++;
            if (proc > (maxProgress - minValue)) {
                proc = maxProgress - minValue;
            }
        }

        setProgress(proc + minValue);
        sendProgress(lastProgress);
    }

    public void updateMaxProgress(DroneCommands commands) {
        DroneManager droneManager = DroneManager.getInstance();
        int type = droneManager.getStatus().getInfo().getType();
        // these aircraft types always use the full range without asking
        if (type == 16 ||
                type == 17 ||
                type == 19 ||
                type == 20 ||
                type == 21 ||
                type == 22) {
            maxProgress = maxValue;
            seekBar.setMaxProgress(maxProgress - minValue);
        } else {
            // Values not listed below leave maxProgress unchanged. On failure the current maximum
            // is applied again. Resulting slider ranges: 40 for maxValue, 32 for midValue, 16 for
            // lowValue, 4 for lowestValue.
            commands.setFlag((byte) 24, new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object obj) {
                    if (result.success) {
                        int value = ((AckSingleInt) obj).getValue();
                        // set maxValue
                        if(value == 0x08 || value == 0x09 || value == 0x0A || value == 0x0D || value == 0x0E || value == 0x0F
                                || value == 0x00 || value == 0x01 || value == 0x16) {
                            maxProgress = maxValue;
                        } else if(value == 0x0B || value == 0x0C || value == 0x14 || value == 0x15) {
                            // set midValue
                            maxProgress = midValue;
                        } else if(value == 0x12) {
                            // set lowValue
                            maxProgress = lowValue;
                        } else if(value == 0x19 || value == 0x1A) {
                            // set lowestValue
                            maxProgress = lowestValue;
                        }

                        seekBar.setMaxProgress(maxProgress - minValue);
                    } else {
                        seekBar.setMaxProgress(maxProgress - minValue);
                    }
                }
            });
        }
    }

    public void sendProgress(final int progress) {
        // The aircraft receives the 0-based slider value, e.g. progress 30 is sent as channel 10.
        final int channel = progress - minValue;
        DroneCommands.getInstance().setChannel(channel, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object obj) {
                if (result.success) {
                    // On success the stored progress becomes the value sent. On failure the slider
                    // is moved back to the last value the aircraft accepted.
                    X8VerticalSeekBarValueLayout.this.progress = channel + X8VerticalSeekBarValueLayout.minValue;
                    confirmedProgress = channel + X8VerticalSeekBarValueLayout.minValue;
                } else {
                    // This also resets lastProgress, so the rejected value can be sent again
                    // later.
                    setProgress(confirmedProgress);
                }
            }
        });
    }

    public void startTimer() {
        // The task is built once and reused. It is given 3.0 for both period and delay.
        if(this.repeatTimer == null) {
            this.repeatTimer = PeriodicTask.builder()
                    .period(3.0D)
                    .delay(3.0D)
                    .handler(this.handler, timeoutTask)
                    .build();
        }

        if(this.repeatTimer != null) {
            // Stopping before starting restarts the countdown on every drag end.
            this.repeatTimer.stop();
            this.repeatTimer.start();
        }
    }

    @Override
    public void onSlideStart(X8VerticalSeekBar seekBar, int progress) {
        // A new drag cancels any pending timeout.
        stopTimer();
    }

    public void setOnTimeoutListener(ParamViewHolder.OnTimeoutListener listener){
        this.timeoutListener = listener;
    }

    public void setShowTextRight(boolean isShow){
        this.showTextOnRight = isShow;
    }

    public void syncProgress(DroneCommands commands) {
        commands.requestBattery(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object obj) {
                if (result.success && obj != null) {
                    // The reported byte is a 0-based slider value, e.g. 10 becomes progress 30.
                    int value = ((AckStateByte) obj).getValue();
                    setProgress(value + minValue);
                    confirmedProgress = X8VerticalSeekBarValueLayout.this.progress;
                } else {
                    // Inside this callback, progress refers to the layout's field, so a failed
                    // request just re-applies the current value to the slider.
                    setProgress(progress);
                }
            }
        });
    }

    class TimeoutTask implements Runnable {
        @Override
        public void run() {
            // The timer is stopped only when a listener is set. Without one, the task keeps firing
            // each period and does nothing.
            if(X8VerticalSeekBarValueLayout.this.timeoutListener != null) {
                stopTimer();
                X8VerticalSeekBarValueLayout.this.timeoutListener.onTimeout();
            }
        }
    }
}
