/*
 * Runs the gimbal calibration panel as a small state machine (ideal, doing, fail, conBroken,
 * finish) and draws one of three layouts (start content, progress, result) for the current state.
 * startCalibration sends setGimbalCalibration(0). A successful reply moves the state to doing and
 * starts a Timer that calls queryMode every 500 ms. Each reply goes through CalibrationCallback,
 * which updates progress and warning tips or switches to the finish or fail result. Window focus,
 * swipe and show/hide events re-enable or disable the start button, and losing focus during a run
 * turns it into conBroken. bindView must run before initViews, because initViews attaches
 * listeners to views that bindView looks up.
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
import com.briritor.app.x8s.widget.ConfirmDialog;

import app.aircraft.DroneManager;
import app.midaro.mission.ControlCommands;
import app.base2.ChildrenToggleView;
import app.base2.WindowListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.geo.BitmapCache;
import app.model3.AckCloudCaliState2;

import java.util.Timer;
import java.util.TimerTask;

public class CloudCalibrationHolder extends ChildrenToggleView implements View.OnClickListener {

    /**
     * The back and start views get this class as click listener in initViews; the confirm button
     * gets it in bindView.
     */
    private ImageView backImage, cloudImage, animationImage;
    private Button startButton, confirmButton;
    private TextView tipText, tipText2, progressText, checkTipText, resultTitle, resultTip;
    private View contentLayout, progressLayout, resultLayout;
    private ProgressBar progressBar;
    private Context context;
    private ImageView resultImage;
    private ConfirmDialog breakOutDialog;
    private WindowListener resultListener;
    private final int initialIndex = 0;
    private final int secondIndex = 1;
    private Timer pollTimer;
    private PollTask pollTask;
    private ControlCommands calibrator;
    CalibrationCallback calibrationCallback;
    /**
     * The current calibration state. It is changed by clicks, focus events and poll replies, and
     * drawn through showState.
     */
    private CalibrationState state = CalibrationState.ideal;
    /**
     * Status value in a queryMode reply that CalibrationCallback treats as a successful end of
     * calibration.
     */
    private final int finishCode = 8;
    /**
     * Status value in a queryMode reply that CalibrationCallback treats as a failed calibration.
     */
    private final int failCode = 9;
    /**
     * The state showState last drew. It starts as null, so the first showState call always draws,
     * and repeated calls with the same state do nothing.
     */
    private CalibrationState lastState = null;


    public CloudCalibrationHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void initViews() {
        backImage.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void hideView() {
        // Resets to ideal and stops polling, so a panel that is closed mid-run neither keeps
        // querying nor reopens on a stale result. If the last drawn state was already ideal,
        // showState skips the redraw.
        super.hideView();
        contentReady = false;
        state = CalibrationState.ideal;
        showState(state);
        stopPolling();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Ignore focus changes until showView has marked the content ready.
        if (!contentReady) {
            return;
        }
        // While the aircraft is in the sky and nothing is running, start stays disabled with
        // the error_3 tip. The focus handling below is then skipped entirely.
        if (DroneManager.getInstance().getAircraft().isInSky() && state == CalibrationState.ideal) {
            if (startButton.isEnabled()) {
                tipText.setText(getResString(R.string.x8_cloud_gimbal_error_3));
                startButton.setEnabled(false);
                cloudImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
            }
            return;
        }
        // With focus, the idle start screen is enabled again and a broken-connection result is
        // cleared back to idle. A run in progress is left alone.
        if (hasFocus) {
            if (state == CalibrationState.ideal) {
                tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip));
                cloudImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_normal));
                if (!startButton.isEnabled()) {
                    startButton.setEnabled(true);
                    startButton.setAlpha(1f);
                }
            } else if (state == CalibrationState.doing){

            } else if (state == CalibrationState.conBroken) {
                state = CalibrationState.ideal;
                showState(state);
            }
        } else {
            // Losing focus always stops polling. A run in progress becomes conBroken and shows the
            // broken-connection result, which a later focus gain or the confirm button clears.
            stopPolling();
            if (startButton.isEnabled()) {
                startButton.setEnabled(false);
            }
            if (state == CalibrationState.ideal) {
                cloudImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
                if (checkTipText != null){
                    tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
                }
            } else if (state == CalibrationState.doing){
                state = CalibrationState.conBroken;
                showState(state);
            }
        }
    }

    @Override
    public void showView() {
        super.showView();
        // Marks the content ready so that focus and swipe handlers act from now on.
        // isRemoteEnabled decides whether start is enabled at full opacity or disabled at 0.6
        // alpha.
        contentReady = true;
        refreshState();
        if (isRemoteEnabled) {
            if (state == CalibrationState.ideal) {
                tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip));
                cloudImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_normal));
            }
            if (!startButton.isEnabled()) {
                startButton.setEnabled(true);
                startButton.setAlpha(1f);
            }
        } else {
            if (startButton.isEnabled()) {
                startButton.setEnabled(false);
                startButton.setAlpha(0.6f);
            }
            if (state == CalibrationState.ideal) {
                cloudImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
                if (checkTipText != null){
                    tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
                }
            }
        }
    }

    @Override
    public void onSwipeChanged(boolean swipe) {
        super.onSwipeChanged(swipe);
        // Only a swipe of true changes the view: the tip, icon and disabled start button. A false
        // swipe leaves the current screen as it is.
        if (!contentReady) {
            return;
        }
        if (swipe) {
            tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_2));
            startButton.setEnabled(false);
            cloudImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_no_exits_icon));
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The confirm button's effect depends on the result shown. fail and conBroken go back to
        // the idle start screen, and finish closes the panel, but only when a result listener is
        // set.
        if (id == R.id.btn_start_calibration) {
            startCalibration();
        } else if (id == R.id.btn_rt_confirm) {
            if (state == CalibrationState.fail) {
                state = CalibrationState.ideal;
                showState(state);
            } else if (state == CalibrationState.finish) {
                if (resultListener != null) {
                    resultListener.onHide();
                    hideView();
                }
            } else if (state == CalibrationState.conBroken) {
                state = CalibrationState.ideal;
                showState(state);
            }
        } else if (id == R.id.img_return) {
            handleReturn();
        }
    }

    /**
     * A return tap during a run asks for confirmation before aborting the calibration. In every
     * other state it closes the panel at once, but only when a result listener is set.
     */
    private void handleReturn() {
        if (state == CalibrationState.doing) {
            breakOutDialog = new ConfirmDialog(context, context.getString(R.string.x8_cloud_gimbal_break_out_title), context.getString(R.string.x8_cloud_gimbal_break_out_tip), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    if (calibrator != null) {
                        // The dialog is dismissed without waiting for a reply. The panel closes
                        // when any reply to setGimbalCalibration(1) arrives, success or not. With
                        // no calibrator the dialog just closes and the panel stays.
                        calibrator.setGimbalCalibration(1, new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult result, Object data) {
                                if (resultListener != null) {
                                    resultListener.onHide();
                                    hideView();
                                }
                            }
                        });
                    }
                    breakOutDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    breakOutDialog.dismiss();
                }
            });
            if (state == CalibrationState.doing) {
                breakOutDialog.show();
            }
        } else {
            if (resultListener != null) {
                resultListener.onHide();
                hideView();
            }
        }
    }

    public void startCalibration() {
        // Ignored without a calibrator, or while a run or a result is showing. The state becomes
        // doing, and polling starts, only after a successful reply to setGimbalCalibration(0). A
        // failed reply leaves the start screen as it was.
        if (calibrator != null && state == CalibrationState.ideal) {
            calibrator.setGimbalCalibration(0, new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        state = CalibrationState.doing;
                        showState(state);
                        startPolling();
                    }
                }
            });
        }
    }

    @Override
    public void bindView(View rootView) {
        // Inflates the calibration layout into rootView, caches every child view and starts the
        // frame animation on the animation image right away.
        context = rootView.getContext();
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        contentView = inflater.inflate(R.layout.x8_main_camera_item_cloud_calibration, ((ViewGroup) rootView), true);
        cloudImage = contentView.findViewById(R.id.cloud_v);
        backImage = contentView.findViewById(R.id.img_return);
        startButton = contentView.findViewById(R.id.btn_start_calibration);
        tipText = contentView.findViewById(R.id.tv_tip);
        tipText2 = contentView.findViewById(R.id.tv_tip1);
        animationImage = contentView.findViewById(R.id.img_animation);
        animationImage.setBackgroundResource(R.drawable.x8_calibration_animation);
        // The cast holds because the background was just set from the x8_calibration_animation
        // resource.
        AnimationDrawable drawable = (AnimationDrawable) animationImage.getBackground();
        drawable.start();
        contentLayout = contentView.findViewById(R.id.rl_cloud_calibration_content);
        progressLayout = contentView.findViewById(R.id.rl_calibration_progress_layout);
        resultLayout = contentView.findViewById(R.id.rl_cloud_calibration_result);
        progressBar = contentView.findViewById(R.id.calibration_bar);
        progressText = contentView.findViewById(R.id.tv_progress);
        checkTipText = contentView.findViewById(R.id.tv_check_tip);
        confirmButton = contentView.findViewById(R.id.btn_rt_confirm);
        confirmButton.setOnClickListener(this);
        resultTip = contentView.findViewById(R.id.tv_result_tip2);
        resultTitle = contentView.findViewById(R.id.tv_result_tip);
        resultImage = contentView.findViewById(R.id.img_result);
    }

    /**
     * Without a calibrator, startCalibration, polling and the abort dialog send no commands.
     */
    public void setCalibrator(ControlCommands calibrator) {
        this.calibrator = calibrator;
    }

    public void setResultListener(WindowListener windowListener) {
        this.resultListener = windowListener;
    }

    // 开启定时任务
    private void startPolling() {
        // Cancels any earlier timer first, so at most one poll loop runs. The new one fires at
        // once and then every 500 ms, about two queries per second.
        stopPolling();
        pollTimer = new Timer();
        pollTask = new PollTask();
        pollTimer.schedule(pollTask, 0, 500);
    }

    // 停止定时任务
    private void stopPolling() {
        // Clearing pollTask to null also makes CalibrationCallback ignore replies that arrive
        // after polling stopped.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }


    /**
     * Each tick sends one queryMode request. All ticks share one lazily created
     * CalibrationCallback, and nothing is sent while no calibrator is set.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            if (calibrator != null) {
                if (calibrationCallback == null) {
                    calibrationCallback = new CalibrationCallback();
                }
                calibrator.queryMode(calibrationCallback);
            }
        }
    }

    // 显示状态
    private void showState(CalibrationState state) {
        // Because of this early return, drawing doing again on each poll is skipped, so the
        // warning tips set by updateProgress are not overwritten with the default tip_2.
        if (state == lastState){
            return;
        }
        this.lastState = state;
        // Every state starts from the content layout shown and the other two hidden. Each branch
        // then swaps in its own layout.
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        // The idle branch draws the error_1 tip, the unable icon and a disabled start button at
        // 0.6 alpha. The focus and showView handlers then enable it again when conditions allow.
        if (state == CalibrationState.ideal) {
            tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
            cloudImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
            startButton.setEnabled(false);
            startButton.setAlpha(0.6f);
        } else if (state == CalibrationState.fail) {

        } else if (state == CalibrationState.finish) {
            contentLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            resultImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_calibration_success_icon));
            resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_success));
            resultTip.setVisibility(View.GONE);
            confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_success_confirm));
        } else if (state == CalibrationState.doing) {
            progressLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            checkTipText.setTextColor(rootView.getResources().getColor(R.color.white_100));
            checkTipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_2));
        } else if (state == CalibrationState.conBroken) {
            contentLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            resultImage.setImageDrawable(context.getResources().getDrawable(R.drawable.x8_calibration_fail_icon));
            resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_failed));
            resultTip.setVisibility(View.VISIBLE);
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_4));
            confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_failed_confirm));
        }
    }

    private class CalibrationCallback implements ResultCallback2 {

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onResult(CmdResult result, Object object) {
            // Replies are used only while polling is active, the query succeeded and data is
            // present. Anything else is dropped without a state change.
            if (pollTask != null && result.getSuccess() && object != null) {
                AckCloudCaliState2 ackCloudCaliState = (AckCloudCaliState2) object;
                // A failure status counts only during a run, so repeated fail replies draw the
                // failed result once. The fail state is then left out of showState, because
                // showFailedResult has already drawn its own result screen.
                if (ackCloudCaliState.getStatus() == failCode) {
                    if (state == CalibrationState.doing){
                        state = CalibrationState.fail;
                        showFailedResult(ackCloudCaliState);
                    }
                } else if (ackCloudCaliState.getStatus() == finishCode) {
                    state = CalibrationState.finish;
                } else {
                    // Any other status is treated as progress. For a state that was already doing,
                    // the showState call below is a no-op.
                    updateProgress(ackCloudCaliState);
                }
                if (state != CalibrationState.fail){
                    showState(state);
                }
            }
        }
    }

    /**
     * Progress values of 0 or less change nothing. For progress 42, the bar is set to 42, the text
     * gets "42%" in the x8_calibration_progress format, and the state becomes doing.
     */
    private void updateProgress(AckCloudCaliState2 ackCloudCaliState) {
        int progress = ackCloudCaliState.getProgress();
        if (progress > 0) {
            progressBar.setProgress(progress);
            progressText.setText(String.format(context.getResources().getString(R.string.x8_calibration_progress), String.valueOf(progress) + "%"));
            state = CalibrationState.doing;
            // Checked in priority order, so only the first matching flag shows its warning. For
            // example, with both bit 0 and bit 4 set, tip_3 appears. With no flag set, the tip
            // goes back to the white default tip_2.
            if (ackCloudCaliState.isBit0Set()) {
                setTipText(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_3);
            } else if (ackCloudCaliState.hasBasicCaliError()) {
                setTipText(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_4);
            } else if (ackCloudCaliState.isBit4Set()) {
                setTipText(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_5);
            } else if (ackCloudCaliState.isBit5Set()) {
                setTipText(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_6);
            } else if (ackCloudCaliState.isBit10Set()) {
                setTipText(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_7);
            } else if (ackCloudCaliState.isBit11Set()) {
                setTipText(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_8);
            } else {
                setTipText(R.color.white_100, R.string.x8_cloud_gimbal_tip_2);
            }
        }
    }

    /**
     * Draws the failed result screen directly, outside showState, with a reason picked in priority
     * order: bit 0, basic calibration error, bits 4, 5, 10, 11, then 6 to 9. If no flag matches,
     * the generic failure tip is used.
     */
    private void showFailedResult(AckCloudCaliState2 ackCloudCaliState) {
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_calibration_fail_icon));
        resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_failed));
        if (ackCloudCaliState.isBit0Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_18));
        } else if (ackCloudCaliState.hasBasicCaliError()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_13));
        } else if (ackCloudCaliState.isBit4Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_14));
        } else if (ackCloudCaliState.isBit5Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_15));
        } else if (ackCloudCaliState.isBit10Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_16));
        } else if (ackCloudCaliState.isBit11Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_17));
        } else if (ackCloudCaliState.isBit6Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_9));
        } else if (ackCloudCaliState.isBit7Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_10));
        } else if (ackCloudCaliState.isBit8Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_11));
        } else if (ackCloudCaliState.isBit9Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_12));
        } else {
            resultTip.setText(context.getResources().getString(R.string.x8_compass_result_failed_tip));
        }
        resultTip.setVisibility(View.VISIBLE);
        confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_failed_confirm));
    }


    /**
     * Both the color and the text are resource IDs, resolved here into the check tip view.
     */
    private void setTipText(int color, int stringId) {
        checkTipText.setTextColor(rootView.getResources().getColor(color));
        checkTipText.setText(context.getResources().getString(stringId));
    }

    /**
     * ideal is the start screen, doing is a run in progress, fail and finish are result screens
     * from poll replies, and conBroken is a run cut off by lost window focus.
     */
    public enum CalibrationState {
        ideal,
        doing,
        fail, conBroken, finish
    }

}
