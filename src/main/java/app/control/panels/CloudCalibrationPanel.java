/*
 * Drives a gimbal calibration screen through the CalibrationState values, switching between a
 * content layout, a progress layout and a result layout. bindView inflates the layout and finds
 * every view, so it must run before initViews and before any drawing method. startCalibration
 * sends the start code, and only after that command succeeds does it move to doing and start a
 * Timer of status queries. Each reply reaches CalibrationCallback, which maps the reported status
 * onto state and redraws. The base view's visibility and enable callbacks, plus the return and
 * confirm buttons, move state back to ideal or on to conBroken and cancel the polling.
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
import com.briritor.app.x8s21.widget.DoubleButtonDialog;

import app.aircraft.DroneManager;
import app.midaro.mission.ControlCommands;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.CloseableTripleCallback;
import app.flow.GroupedControlView;
import app.image.BitmapCache;
import app.model3.AckCloudCaliState2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gimbal calibration panel. It moves through the CalibrationState values. It sends start and stop
 * through setGimbalCalibration, and polls queryGimbalCalibration every 500 ms while a calibration runs.
 */
public class CloudCalibrationPanel extends GroupedControlView implements View.OnClickListener {

    private ImageView returnButton;
    private Button startButton;
    private TextView tipText;
    private TextView tipText1;
    private TextView tipText2;
    private ImageView statusImage;
    private ImageView animationImage;

    private DoubleButtonDialog confirmDialog;
    private CloseableTripleCallback calibrationListener;
    private ControlCommands calibrationController;
    private Context context;
    private View calibrationContentLayout;
    private View progressLayout;
    private View calibrationResultLayout;
    private ProgressBar calibrationBar;
    private TextView progressText;
    private TextView checkTipText;
    private Button confirmButton;
    private TextView resultTitle;
    private ImageView resultImage;
    private TextView resultTip;
    /**
     * Current step of the flow. It starts at ideal, and ideal is the only state in which
     * startCalibration sends a command.
     */
    private CalibrationState state = CalibrationState.ideal;
    /**
     * Last state drawn by updateState. Because it starts at null, the first updateState call
     * always redraws, and later calls with an unchanged value are skipped.
     */
    private CalibrationState lastState = null;

    /**
     * Created lazily on the first poll and reused for every later query.
     */
    CalibrationCallback callback;
    /**
     * Both timer fields are non-null only between startPolling and cancelPolling.
     * CalibrationCallback drops replies while pollTask is null, so replies that arrive after
     * cancellation change nothing.
     */
    private Timer pollTimer;
    private CalibrationPollTask pollTask;
    /**
     * Codes 0 and 1 are sent through setGimbalCalibration to start and stop. Status values 8 and 9 in the
     * polled ack mean finished and failed.
     */
    private final int startCode = 0;
    private final int stopCode = 1;
    private final int finishCode = 8;
    private final int failCode = 9;

    public CloudCalibrationPanel(View view) {
        super(view);
    }

    /**
     * While a calibration runs, asks for confirmation before leaving. The right button sends the
     * stop code, and on any reply it notifies the listener and hides the panel. In every other
     * state the panel closes at once, but only when a listener is set.
     */
    private void onReturnClicked() {
        if (state == CalibrationState.doing) {
            confirmDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_cloud_gimbal_break_out_title), context.getString(R.string.x8_cloud_gimbal_break_out_tip), new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                    confirmDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    if (calibrationController != null) {
                        calibrationController.setGimbalCalibration(stopCode, new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult result, Object data) {
                                if (calibrationListener != null) {
                                    calibrationListener.onGammaAction();
                                    hideView();
                                }
                            }
                        });
                    }
                    // Dismissed right after the stop command is sent, without waiting for its
                    // reply.
                    confirmDialog.dismiss();
                }
            });

            if (state == CalibrationState.doing) {
                confirmDialog.show();
            }

        } else if (calibrationListener != null) {
            calibrationListener.onGammaAction();
            hideView();
        }
    }



    /**
     * Cancels the task, then the timer, and clears both references. Clearing pollTask is what
     * makes CalibrationCallback ignore a query reply still in flight. Does nothing when no polling
     * is running.
     */
    private void cancelPolling() {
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
     * typeColor is a color resource id and textId is a string resource id; both are resolved here.
     */
    private void showTip(int typeColor, int textId) {
        checkTipText.setTextColor(rootView.getResources().getColor(typeColor));
        checkTipText.setText(context.getResources().getString(textId));
    }

    /**
     * Hides the progress and content layouts, shows the failure result, and picks one tip from the
     * ack's error flags. The checks run in a fixed order and the first match wins. For example, an
     * ack with bit 0 and bit 4 both set shows tip_18, not tip_14. With no flag set, the generic
     * failure tip is shown.
     */
    private void showFailure(AckCloudCaliState2 stateVal) {
        progressLayout.setVisibility(View.GONE);
        calibrationContentLayout.setVisibility(View.GONE);
        calibrationResultLayout.setVisibility(View.VISIBLE);
        resultImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_calibration_fail_icon));
        resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_failed));

        if (stateVal.isBit0Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_18));
        } else if (stateVal.hasBasicCaliError()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_13));
        } else if (stateVal.isBit4Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_14));
        } else if (stateVal.isBit5Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_15));
        } else if (stateVal.isBit6Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_16));
        } else if (stateVal.isBit7Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_17));
        } else if (stateVal.isBit8Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_9));
        } else if (stateVal.isBit9Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_10));
        } else if (stateVal.isBit10Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_11));
        } else if (stateVal.isBit11Set()) {
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_12));
        } else {
            resultTip.setText(context.getResources().getString(R.string.x8_compass_result_failed_tip));
        }

        resultTip.setVisibility(View.VISIBLE);
        confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_failed_confirm));
    }

    /**
     * Acts only when the reported progress is above zero; a reply with progress 0 leaves the bar,
     * text, tip and state untouched. For progress 35, the bar is set to 35 and the progress string
     * is formatted with "35%". Warning flags are checked in the same order as showFailure, but
     * over fewer flags, and shown in the error color. With no flag set, the normal tip appears in
     * white.
     */
    private void showProgress(AckCloudCaliState2 stateVal) {
        int progress = stateVal.getProgress();
        if (progress > 0) {
            calibrationBar.setProgress(progress);
            progressText.setText(String.format(context.getResources().getString(R.string.x8_calibration_progress), String.valueOf(progress) + "%"));
            //进入轮询状态
            state = CalibrationState.doing;
            if (stateVal.isBit0Set()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_3);
            } else if (stateVal.hasBasicCaliError()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_4);
            } else if (stateVal.isBit4Set()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_5);
            } else if (stateVal.isBit5Set()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_6);
            } else if (stateVal.isBit6Set()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_7);
            } else if (stateVal.isBit7Set()) {
                showTip(R.color.x8_error_code_type1, R.string.x8_cloud_gimbal_tip_8);
            } else {
                showTip(R.color.white_100, R.string.x8_cloud_gimbal_tip_2);
            }
        }
    }

    /**
     * Redraws only when the state differs from the last one drawn, so the calls repeated on every
     * poll do nothing while the state holds. Each redraw first shows the content layout and hides
     * the other two, then the matching branch adjusts them. The parameter shadows the field of the
     * same name. For fail, nothing follows the reset, because CalibrationCallback draws that
     * screen with showFailure and never passes fail here.
     */
    private void updateState(CalibrationState state) {
        if (state == lastState)
            return;
        lastState = state;
        //初始界面
        calibrationContentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        calibrationResultLayout.setVisibility(View.GONE);
        // Returning to ideal disables the start button and shows error_1. showView or
        // onVisibilityChanged enable it again when conditions allow.
        if (state == CalibrationState.ideal) {
            tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
            statusImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
            startButton.setEnabled(false);
            startButton.setAlpha(0.6F);

            //校准失败
        } else if (state == CalibrationState.fail) {

            //校准成功
        } else if (state == CalibrationState.finish) {
            calibrationContentLayout.setVisibility(View.GONE);
            calibrationResultLayout.setVisibility(View.VISIBLE);
            resultImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_calibration_success_icon));
            resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_success));
            resultTip.setVisibility(View.GONE);
            confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_success_confirm));

            //校准进行中
        } else if (state == CalibrationState.doing) {
            // Resets the check tip to the plain white text; showProgress replaces it on later
            // polls.
            progressLayout.setVisibility(View.VISIBLE);
            calibrationContentLayout.setVisibility(View.GONE);
            checkTipText.setTextColor(rootView.getResources().getColor(R.color.white_100));
            checkTipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip_2));
            //连接断开
        } else if (state == CalibrationState.conBroken) {
            // Reached when onVisibilityChanged gets a false flag during a running calibration.
            calibrationContentLayout.setVisibility(View.GONE);
            calibrationResultLayout.setVisibility(View.VISIBLE);
            resultImage.setImageDrawable(context.getResources().getDrawable(R.drawable.x8_calibration_fail_icon));
            resultTitle.setText(context.getResources().getString(R.string.x8_compass_result_failed));
            resultTip.setVisibility(View.VISIBLE);
            resultTip.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_4));
            confirmButton.setText(context.getResources().getString(R.string.x8_compass_reuslt_failed_confirm));
        }

    }

    /**
     * Cancels any earlier timer first, so at most one poll loop runs. The first query goes out
     * immediately (delay 0), then every 500 ms on the Timer's own background thread.
     */
    private void startPolling() {
        cancelPolling();
        pollTimer = new Timer();
        pollTask = new CalibrationPollTask();
        pollTimer.schedule(pollTask, 0, 500);
    }

    @Override
    public void initViews() {
        returnButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void hideView() {
        super.hideView();
        visibleFlag = false;
        state = CalibrationState.ideal;
        updateState(state);
        cancelPolling();
    }

    @Override
    public void onVisibilityChanged(boolean alwaysVisible) {
        super.onVisibilityChanged(alwaysVisible);

        if (!visibleFlag)
            return;

        if (DroneManager.getInstance().getFcState().isInSky() && state == CalibrationState.ideal) {
            // Only the enabled flag is changed here; the button's alpha is left as it was.
            if (startButton.isEnabled()) {
                tipText.setText(getStringById(R.string.x8_cloud_gimbal_error_3));
                startButton.setEnabled(false);
                statusImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
            }
        } else if (!alwaysVisible) {
            cancelPolling();
            if (startButton.isEnabled())
                startButton.setEnabled(false);
            if (state == CalibrationState.ideal) {
                statusImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
                if (checkTipText != null) {
                    tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
                }
            } else if (state == CalibrationState.doing) {
                state = CalibrationState.conBroken;
                updateState(state);
            }

        } else if (state == CalibrationState.ideal) {
            tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip));
            statusImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_normal));
            if (!startButton.isEnabled()) {
                startButton.setEnabled(true);
                startButton.setAlpha(1.0F);
            }
        } else if (state == CalibrationState.doing) {
        } else if (state == CalibrationState.conBroken) {
            // Once the flag is true again after a broken link, the initial screen comes back.
            state = CalibrationState.ideal;
            updateState(state);
        }
    }

    @Override
    public void showView() {
        super.showView();
        visibleFlag = true;
        loadSettings();
        if (pagesFlag) {
            if (state == CalibrationState.ideal) {
                tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_tip));
                statusImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_normal));
            }
            if (!startButton.isEnabled()) {
                startButton.setEnabled(true);
                startButton.setAlpha(1.0F);
            }
        } else {
            if (startButton.isEnabled()) {
                startButton.setEnabled(false);
                startButton.setAlpha(0.6F);
            }
            if (state == CalibrationState.ideal) {
                statusImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_unable_icon));
                if (checkTipText != null) {
                    tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_1));
                }
            }
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        if (!visibleFlag)
            return;
        if (enabled) {
            tipText.setText(context.getResources().getString(R.string.x8_cloud_gimbal_error_2));
            startButton.setEnabled(false);
            statusImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_cloud_no_exits_icon));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_calibration:
                startCalibration();
                break;
            case R.id.btn_rt_confirm:
                if (state == CalibrationState.fail) {
                    state = CalibrationState.ideal;
                    updateState(state);
                } else if (state == CalibrationState.finish) {
                    if (calibrationListener != null) {
                        calibrationListener.onGammaAction();
                        hideView();
                    }
                } else if (state == CalibrationState.conBroken) {
                    state = CalibrationState.ideal;
                    updateState(state);
                }
                break;
            case R.id.img_return:
                onReturnClicked();
                break;
        }
    }

    /**
     * Does nothing unless a controller is set and the state is ideal, so repeated taps during a
     * run send no second start. A start command that fails leaves state and screen unchanged.
     */
    public void startCalibration() {
        if (calibrationController != null && state == CalibrationState.ideal) {
            calibrationController.setGimbalCalibration(startCode, new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        state = CalibrationState.doing;
                        updateState(state);
                        startPolling();
                    }
                }
            });
        }
    }

    @Override
    public void bindView(View view) {
        context = view.getContext();
        rootView = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_main_camera_item_cloud_calibration, (ViewGroup) view, true);
        statusImage = rootView.findViewById(R.id.cloud_v);
        returnButton = (ImageView) rootView.findViewById(R.id.img_return);
        startButton = (Button) rootView.findViewById(R.id.btn_start_calibration);
        tipText = rootView.findViewById(R.id.tv_tip);
        tipText1 = rootView.findViewById(R.id.tv_tip1);
        animationImage = (ImageView) rootView.findViewById(R.id.img_animation);
        animationImage.setBackgroundResource(R.drawable.x8_calibration_animation); //指定动画图片
        AnimationDrawable animationDrawable = (AnimationDrawable) animationImage.getBackground(); //获取动画drawable对象
        animationDrawable.start(); //启动动画
        calibrationContentLayout = rootView.findViewById(R.id.rl_cloud_calibration_content);
        progressLayout = rootView.findViewById(R.id.rl_calibration_progress_layout);
        calibrationResultLayout = rootView.findViewById(R.id.rl_cloud_calibration_result);
        calibrationBar = (ProgressBar) rootView.findViewById(R.id.calibration_bar);
        progressText = (TextView) rootView.findViewById(R.id.tv_progress);
        checkTipText = (TextView) rootView.findViewById(R.id.tv_check_tip);
        confirmButton = rootView.findViewById(R.id.btn_rt_confirm);
        // Confirm is wired here, while initViews wires start and return.
        confirmButton.setOnClickListener(this);
        resultTip = rootView.findViewById(R.id.tv_result_tip2);
        resultTitle = rootView.findViewById(R.id.tv_result_tip);
        resultImage = rootView.findViewById(R.id.img_result);
    }

    /**
     * Needed for start, stop and polling. While it is null, startCalibration and the poll task do
     * nothing.
     */
    public void setCalibrationController(ControlCommands controller) {
        this.calibrationController = controller;
    }

    /**
     * Notified through onGammaAction whenever the panel closes itself. Without it, the return and
     * finish-confirm paths do not hide the panel.
     */
    public void setCalibrationListener(CloseableTripleCallback listener) {
        this.calibrationListener = listener;
    }

    //判断是否处于校准状态,并进行状态更新
    private class CalibrationCallback implements ResultCallback2 {

        /**
         * Handles one status reply. Status 9 turns doing into fail and draws the failure screen
         * directly, since updateState is skipped for fail. Status 8 becomes finish, and any other
         * status is treated as progress. A reply after cancelPolling, a failed query or null data
         * changes nothing.
         */
        @SuppressLint("StringFormatInvalid")
        @Override
        public void onResult(CmdResult result, Object data) {

            if (pollTask != null && result.getSuccess() && null != data) {

                AckCloudCaliState2 stateValue = (AckCloudCaliState2) data;
                // A fail status outside doing is ignored, so showFailure runs once per failed run
                // even though polls continue.
                if (stateValue.getStatus() == failCode) {
                    if (state == CalibrationState.doing) {
                        state = CalibrationState.fail;
                        showFailure(stateValue);
                    }
                } else if (stateValue.getStatus() == finishCode) {
                    state = CalibrationState.finish;
                } else {
                    showProgress(stateValue);
                }

                if (state != CalibrationState.fail) {
                    updateState(state);
                }

            }
        }
    }

    /**
     * Runs on the Timer thread. Each run sends one status query, and its reply goes to the shared
     * callback.
     */
    class CalibrationPollTask extends TimerTask {

        @Override
        public void run() {
            if (calibrationController != null) {
                if (callback == null) callback = new CalibrationCallback();
                calibrationController.queryGimbalCalibration(callback);
            }
        }

    }

    /**
     * ideal is the start state and the one every reset returns to.
     */
    public enum CalibrationState {
        ideal,//待校准
        doing,//正在进行校准程序
        fail,//校准过程失败
        conBroken,//校准过程中连接断开
        finish;//校准完成
    }

}
