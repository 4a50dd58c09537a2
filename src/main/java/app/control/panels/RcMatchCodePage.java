/*
 * Runs a remote-controller pairing screen. A start click sends a start index to the controller,
 * swaps the content panel for the progress panel and starts a one-second timer that polls the
 * controller for progress. Each poll reply updates the bar and label, and a progress of 100 resets
 * the state, shows the success panel and stops the timer. The state field makes start run only
 * when idle and stop only while pairing. Connection changes toggle the start button, swap the tip
 * text and start or cancel polling. bindView fills the context and every view field, so it must
 * run before initViews and the rest.
 */
package app.control.panels;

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

import com.briritor.app.x8s21.R;

import app.midaro.mission.ControlCommands;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.CloseableTripleCallback;
import app.flow.GroupedControlView;
import app.model3.AckCloudCaliState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 遥控器对码界面
 */
public class RcMatchCodePage extends GroupedControlView implements View.OnClickListener{
    private View contentLayout, resultLayout,progressLayout;

    /**
     * ideal means no pairing is running and start is allowed; doing means a start index was sent
     * and neither completion nor stop has happened yet.
     */
    public enum MatchState
    {
        ideal,
        doing
    }

    private Button startButton, confirmButton;

    private TextView tipText,tipText1, progressText, checkTipText, resultTip2, resultTip;
    private ImageView animationView,returnButton;
    ProgressListener progressListener;
    private ControlCommands controller;
    /**
     * Index values passed to controller.setIndex to begin and to end pairing.
     */
    private final int startCommand = 1;
    private final int stopCommand = 3;

    private Timer timer;
    private MatchState state = MatchState.ideal;
    private ProgressBar calibrationBar;
    private CalibrationTimerTask timerTask;
    private Context context;

    private ImageView resultIcon;

    private CloseableTripleCallback actionListener;

    public RcMatchCodePage(View rel) {
        super(rel);
    }

    /**
     * Receives each poll reply. Failed or null replies are ignored, and so are progress values of
     * 0 or less and above 100.
     */
    private class ProgressListener implements ResultCallback2
    {

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onResult(CmdResult cmdResult, Object data)
        {
            boolean isSuccess = cmdResult.getSuccess();
            if(isSuccess && data != null)
            {
                AckCloudCaliState state = (AckCloudCaliState)data;
                int progress = state.getProgress();
                if(progress > 0 && progress < 100)
                {
                    calibrationBar.setProgress(progress);
                    // For a progress of 42, "42%" is formatted into the progress string resource.
                    progressText.setText(String.format(context.getResources().getString(R.string.x8_calibration_progress),String.valueOf(progress) + "%"));
                }
                else if(progress == 100)
                {
                    // The outer reference is needed because the local variable state shadows the
                    // field here.
                    RcMatchCodePage.this.state = MatchState.ideal;
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    resultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.x8_calibration_success_icon));
                    resultTip.setText(context.getResources().getString(R.string.x8_rc_match_code_success));
                    resultTip2.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_success_confirm));
                    cancelTimer();
                }
            }
        }
    }


    /**
     * Runs on the Timer's thread at each tick. It creates one ProgressListener on first use and
     * reuses it for every query. It skips the query while no controller has been set.
     */
    class CalibrationTimerTask extends TimerTask
    {
        @Override
        public void run() {

            if(controller != null)
            {
                if(progressListener == null)
                {
                    progressListener = new ProgressListener();
                }
                controller.queryTime(progressListener);
            }

        }
    }

    /**
     * Both references are nulled so that startTimer builds fresh ones; a repeated call finds nulls
     * and does nothing.
     */
    private void cancelTimer()
    {
        if(timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Sends the stop index only while pairing, so calling it when idle has no effect. It neither
     * cancels polling nor changes any panels.
     */
    private void stopMatch()
    {
        if(null != controller && state == MatchState.doing)
        {
            controller.setIndex(stopCommand);
            state = MatchState.ideal;
        }
    }

    /**
     * Cancelling first keeps a single timer alive. The first query runs at once (delay 0), then
     * one runs every 1000 ms.
     */
    private void startTimer()
    {
        cancelTimer();
        timer = new Timer();
        timerTask = new CalibrationTimerTask();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Ignored unless idle, so repeated taps do not resend the start index or restart the timer.
     */
    private void startMatch()
    {
        if(null != controller && state == MatchState.ideal)
        {
            controller.setIndex(startCommand);
            state = MatchState.doing;
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            startTimer();
        }
    }

    @Override
    public void initViews() {
        returnButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * The panels return to the initial content view only when idle. A pairing that is still
     * running keeps its progress panel for the next time the page is shown.
     */
    @Override
    public void hideView()
    {
        super.hideView();
        if(state == MatchState.ideal)
        {
            state = MatchState.ideal;
            contentLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm and return do nothing unless a result listener is set. Return also sends stop for a
     * running pairing before hiding.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_match) {
            startMatch();
        } else if (id == R.id.btn_rt_confirm) {
            if(actionListener != null)
            {
                actionListener.onGammaAction();
                hideView();
            }
        } else if (id == R.id.img_return) {
            if(actionListener != null)
            {
                actionListener.onGammaAction();
                stopMatch();
                hideView();
            }
        }
    }

    /**
     * On disconnect the start button is disabled and polling is cancelled. The disconnect message
     * goes to the progress tip while pairing, or to the main tip otherwise. On connect, polling
     * restarts in either state and the normal tip text is restored.
     */
    public void updateConnectionState(boolean isConnected)
    {
        if(!isConnected)
        {
            if(startButton.isEnabled())
            {
                startButton.setEnabled(false);
            }
            if(state == MatchState.doing)
            {
                if(null != checkTipText)
                {
                    checkTipText.setText(context.getResources().getString(R.string.x8_rc_match_disconnect));
                }
            }
            else
            {
                tipText.setText(context.getResources().getString(R.string.x8_rc_match_disconnect));
            }
            cancelTimer();
        }
        else
        {
            startTimer();
            if(state == MatchState.doing)
            {
                if(null != checkTipText)
                {
                    checkTipText.setText(context.getResources().getString(R.string.x8_rc_match_code_tip));
                }
            }
            else if(state == MatchState.ideal)
            {
                tipText.setText(context.getResources().getString(R.string.x8_rc_match_code_tip));
            }
            if(!startButton.isEnabled())
            {
                startButton.setEnabled(true);
            }
        }
    }




    /**
     * Inflates the pairing layout and attaches it to the given view. The page's context is taken
     * from that view.
     */
    @Override
    public void bindView(View view) {
        context = view.getContext();
        View root = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_rc_match_code_layout, (ViewGroup) view,true);
        rootView = root;
        returnButton = root.findViewById(R.id.img_return);
        startButton = root.findViewById(R.id.btn_start_match);
        tipText = root.findViewById(R.id.tv_tip);
        tipText1 = root.findViewById(R.id.tv_tip1);
        animationView = root.findViewById(R.id.img_animation);
        animationView.setBackgroundResource(R.drawable.x8_calibration_animation);
        // The cast requires the background resource to be an animation drawable. The animation
        // starts as soon as the views are bound.
        AnimationDrawable animationDrawable = (AnimationDrawable)animationView.getBackground();
        animationDrawable.start();
        contentLayout = root.findViewById(R.id.rc_match_code_content);
        progressLayout = root.findViewById(R.id.rc_match_progress_layout);
        resultLayout = root.findViewById(R.id.rc_match_code_result);
        calibrationBar = root.findViewById(R.id.calibration_bar);
        progressText = root.findViewById(R.id.tv_progress);
        checkTipText = root.findViewById(R.id.tv_check_tip);
        confirmButton = root.findViewById(R.id.btn_rt_confirm);
        // The confirm button gets its listener here, while return and start get theirs in
        // initViews.
        confirmButton.setOnClickListener(this);
        resultTip2 = root.findViewById(R.id.tv_result_tip2);
        resultTip = root.findViewById(R.id.tv_result_tip);
        resultIcon = root.findViewById(R.id.img_result);
    }

    @Override
    public void showView() {
        super.showView();
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    /**
     * Receives the callback that confirm and return notify before the page hides.
     */
    public void setResultListener(CloseableTripleCallback result) {
        this.actionListener = result;
    }

}
