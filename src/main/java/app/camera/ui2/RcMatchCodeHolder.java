/*
 * Drives a remote-control pairing panel: bindView inflates the layout and finds its views, and the
 * start button sends the start value through the ControlCommands object, hides the intro content,
 * shows the progress panel and starts a one-second Timer. Each PollTask tick calls queryTime with
 * a shared ProgressListener, which moves the progress bar and, at 100, shows the success result
 * and stops polling. setConnected enables or disables the start button, swaps the tip text and
 * stops or restarts polling, while the return button sends the stop value before hiding. The state
 * field decides which panel and tip text most of these steps touch.
 */
package app.camera.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briritor.app.x8s.R;

import app.midaro.mission.ControlCommands;

import app.base2.ChildrenToggleView;
import app.base2.WindowListener;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.model3.AckCloudCaliState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 遥控对码
 */
public class RcMatchCodeHolder extends ChildrenToggleView implements View.OnClickListener {
    private Context context;
    private ImageView returnButton;        // 返回按钮
    private Button startMatchButton;      // 开始对码按钮
    private TextView tipText;
    private TextView tipText1;
    private View matchCodeContent;         // 对码内容
    private View progressLayout;           // 对码进度View
    private View resultLayout;             // 对码结果View
    private ProgressBar calibrationBar;   // 进度条
    private TextView progressText;    // 进度显示文案
    private TextView checkTipText;    // 进度TIP
    private Button confirmButton;         // 对码完成返回按钮
    private ImageView resultImage;        // 结果图片
    private TextView resultTip;      // 对码结果TIP
    private TextView resultTip2;     // 对码结果TIP2
    private WindowListener callback;
    private ImageView animationImage;      // 动画
    private ControlCommands controller;
    private final int startValue = 1; // 开始对码
    private final int stopValue = 3;  // 停止对码
    private Timer timer;

    /**
     * ideal means no pairing is running and the start button may begin one; doing means
     * startMatching has sent the start value and neither a progress of 100 nor a stop has come
     * since.
     */
    public enum MatchState {
        ideal, doing
    }

    /**
     * 对码状态:空闲中、对码中
     */
    private MatchState state = MatchState.ideal;

    public RcMatchCodeHolder(View contentView) {
        super(contentView);
    }

    @Override
    public void initViews() {
        // bindView must have run first, since both buttons are only assigned there; the confirm
        // button gets its listener inside bindView instead.
        returnButton.setOnClickListener(this);
        startMatchButton.setOnClickListener(this);
    }


    @Override
    public void hideView() {
        super.hideView();
        // Resets to the intro panel only while idle, so a pairing that is still running keeps its
        // progress panel when the view is shown again.
        if (state == MatchState.ideal) {
            matchCodeContent.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_match) {
            startMatching();
        } else if (id == R.id.btn_rt_confirm) {
            // After a success the listener has already set state to ideal, so the hideView call
            // below puts the intro content back.
            if (callback != null) {
                callback.onHide();
                hideView();
            }
        } else if (id == R.id.img_return) {
            if (callback != null) {
                callback.onHide();
                // When a pairing is running and a controller is set, stopping first returns state
                // to ideal, so hideView then resets the panels instead of leaving the progress
                // panel on.
                stopMatching();
                hideView();
            }

        }
    }

    /**
     * 停止对码
     */
    private void stopMatching() {
        // Does nothing while idle or without a controller, so repeated returns send the stop value
        // only once per pairing.
        if (controller != null && state == MatchState.doing) {
            controller.setIndex(stopValue);
            state = MatchState.ideal;
        }
    }


    private PollTask pollTask;

    private void startTimer() {
        // A cancelled Timer cannot schedule again, so any old one is dropped and a new Timer and
        // task are made; delay 0 and period 1000 ms send the first query at once and then one each
        // second.
        cancelTimer();
        timer = new Timer();
        pollTask = new PollTask();
        timer.schedule(pollTask, 0, 1000);
    }

    private void cancelTimer() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开始对码
     */
    private void startMatching() {
        // Ignored while a pairing is running or without a controller, which keeps repeated taps
        // from sending the start value twice.
        if (controller != null && state == MatchState.ideal) {
            controller.setIndex(startValue);
            state = MatchState.doing;
            matchCodeContent.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            startTimer();
        }
    }

    public void setConnected(boolean connected) {
        // Requires bindView to have run, since the button, tip views and context are all set
        // there.
        if (!connected) {
            if (startMatchButton.isEnabled()) {
                startMatchButton.setEnabled(false);
            }
            // The state is left unchanged, so a pairing cut off here resumes polling when true is
            // passed again.
            if (state == MatchState.doing) {
                if (checkTipText != null)
                    checkTipText.setText(context.getResources().getString(R.string.x8_rc_match_disconnect));
            } else {
                tipText.setText(context.getResources().getString(R.string.x8_rc_match_disconnect));
            }

            cancelTimer();
        } else {
            // Polling restarts on every reconnect, even while idle.
            startTimer();
            if(state == MatchState.doing){
                if (checkTipText != null)
                    checkTipText.setText(context.getResources().getString(R.string.x8_rc_match_code_tip));
            }else if(state == MatchState.ideal){
                tipText.setText(context.getResources().getString(R.string.x8_rc_match_code_tip));
            }
            if (!startMatchButton.isEnabled()) {
                startMatchButton.setEnabled(true);
            }
        }
    }

    @Override
    public void bindView(View container) {
        context = container.getContext();
        // Inflated straight into the container and also kept in mainView; every other method
        // relies on the views found here.
        View view = mainView = LayoutInflater.from(container.getContext()).inflate(R.layout.x8_rc_match_code_layout, (ViewGroup) container, true);
        returnButton = (ImageView) view.findViewById(R.id.img_return);
        startMatchButton = (Button) view.findViewById(R.id.btn_start_match);
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        tipText1 = (TextView) view.findViewById(R.id.tv_tip1);
        animationImage = (ImageView) view.findViewById(R.id.img_animation);
        // The frame animation is started once here and not stopped by any method in this class.
        animationImage.setBackgroundResource(R.drawable.x8_calibration_animation);
        AnimationDrawable animationDrawable = ((AnimationDrawable) animationImage.getBackground());
        animationDrawable.start();
        matchCodeContent = view.findViewById(R.id.rc_match_code_content);
        progressLayout = view.findViewById(R.id.rc_match_progress_layout);
        resultLayout = view.findViewById(R.id.rc_match_code_result);
        calibrationBar = (ProgressBar) view.findViewById(R.id.calibration_bar);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        checkTipText = (TextView) view.findViewById(R.id.tv_check_tip);
        confirmButton = (Button) view.findViewById(R.id.btn_rt_confirm);
        confirmButton.setOnClickListener(this);
        resultTip2 = (TextView) view.findViewById(R.id.tv_result_tip2);
        resultTip = (TextView) view.findViewById(R.id.tv_result_tip);
        resultImage = (ImageView) view.findViewById(R.id.img_result);
    }

    /**
     * 显示view
     */
    @Override
    public void showView() {
        super.showView();
    }

    ProgressListener progressListener;

    public void setCallback(WindowListener callback) {
        this.callback = callback;
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    private class ProgressListener implements ResultCallback2 {
        @SuppressLint("StringFormatInvalid")
        @Override
        public void onResult(CmdResult result, Object object) {
            // Failed results and a null payload are skipped; the payload is cast to
            // AckCloudCaliState, so any other type would throw.
            if (result.getSuccess() && object != null) {
                AckCloudCaliState state = (AckCloudCaliState) object;
                int p = state.getProgress();
                // Only 1 to 99 move the bar: for p = 42 the bar is set to 42 and the format string
                // gets "42%"; 0 and values above 100 change nothing.
                if (p > 0 && p < 100) {
                    calibrationBar.setProgress(p);
                    progressText.setText(String.format(context.getResources().getString(R.string.x8_calibration_progress), String.valueOf(p) + "%"));
                }
                if (p == 100) {
                    // Qualified to reach the holder's field, because the local variable named
                    // state hides it; going back to ideal lets a later hideView reset the panels
                    // and lets the start button begin a new pairing.
                    RcMatchCodeHolder.this.state = MatchState.ideal;
                    progressLayout.setVisibility(View.GONE);
                    matchCodeContent.setVisibility(View.GONE);
                    resultImage.setImageDrawable(context.getResources().getDrawable(R.drawable.x8_calibration_success_icon));
                    resultTip.setText(context.getResources().getString(R.string.x8_rc_match_code_success));
                    resultTip2.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_success_confirm));
                    // Stopping the timer here ends polling, so no further progress results arrive
                    // after the success screen is shown.
                    cancelTimer();
                }
            }
        }
    }


    class PollTask extends TimerTask {
        @Override
        public void run() {
            if (controller != null) {
                // One listener is made on the first tick and reused for every later query; this
                // runs on the Timer's own thread.
                if (progressListener == null)
                    progressListener = new ProgressListener();
                controller.queryTime(progressListener);
            }
        }
    }
}
