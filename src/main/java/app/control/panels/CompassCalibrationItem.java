/*
 * Runs a manual compass calibration as a state machine. The start button sends a start command; on
 * success, a Handler polls the drone's calibration state every 200 ms, moves the UI through
 * horizontal, vertical and lateral prompts, and asks for the next step whenever a sample is done.
 * Polling ends on success, on failure, on a false visibility update or on a confirmed exit. A
 * result view then lets the user confirm or retry. The state field is written by the click
 * handlers, the poll replies and the command callbacks, and it decides whether closing is
 * immediate or goes through the exit dialog.
 */
package app.control.panels;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.LogUtils;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;

import app.flow.CloseableTripleCallback;
import app.flow.GroupedControlView;

import app.midaro.mission.ControlCommands;

import app.model3.AckGetAircraftCaliState;

import app.aircraft.DroneManager;

import app.image.BitmapCache;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.calibration.CalibrationCommand;
import app.calibration.CalibrationMode;
import app.calibration.CalibrationStatus;
import app.calibration.CalibrationType;
import app.calibration.SensorType;

/**
 * Compass calibration panel. It reads the drone's calibration state, reports the current axis to the
 * user and sends next-step / cancel / finish requests.
 */
public class CompassCalibrationItem extends GroupedControlView implements View.OnClickListener {

    /** States of the calibration flow. */
    public enum CalibrationState {
        /**
         * IDLE and DISCONNECT_FAILED are the only states in which the panel closes without asking.
         * INTERRUPT marks an exit the user confirmed while the drone is still calibrating.
         */
        IDLE, HORIZONTAL, VERTICAL, SUCCESS, FAILED, INTERRUPT, DISCONNECT_FAILED
    }

    /** Current state of the calibration. */
    private CalibrationState state = CalibrationState.IDLE;

    private ImageView returnImage;
    private TextView tipText;
    private TextView subTipText;
    private Button calibrateButton;
    private ImageView campFlag;
    private ImageView resultImage;
    private TextView resultTitle;
    private TextView resultTip;
    private Button confirmButton;
    private View calibrationContentView;
    private View resultView;
    /**
     * Built on the first guarded close and reused afterwards.
     */
    private DoubleButtonDialog exitDialog;
    /**
     * Receives onAlphaAction when the panel is shown, onBetaAction when a start succeeds and
     * onGammaAction on an immediate close. It receives onClose from the return button when idle,
     * or after a confirmed success.
     */
    private CloseableTripleCallback stateListener;
    private ControlCommands calibrationManager;

    public CompassCalibrationItem(View view) {
        super(view);
    }

    @Override
    public void initViews() {
        this.returnImage.setOnClickListener(this);
        this.calibrateButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    @Override
    public void closeUi() {
        // No calibration is running, so the panel closes at once. Polling stops, the listener gets
        // onGammaAction, and the drone state timeout goes back to 1500.
        if (state == CalibrationState.IDLE || state == CalibrationState.DISCONNECT_FAILED) {
            this.visibleFlag = false;
            this.contentView.setVisibility(View.GONE);
            clearPending();
            this.pollHandler.removeMessages(0);
            this.stateListener.onGammaAction();
            DroneManager.getInstance().getDroneState().setTimeout(1500);
            return;
        }
        // While a calibration runs, closing needs confirmation first. The dialog's listener reads
        // state at click time, not at build time.
        if (this.exitDialog == null) {
            String calibrationTitle = this.rootView.getResources().getString(R.string.x8_fc_item_compass_calibration);
            String calibrationExitText = this.rootView.getResources().getString(R.string.x8_fc_item_compass_calibration_exit);
            this.exitDialog = new DoubleButtonDialog(this.rootView.getContext(), calibrationTitle, calibrationExitText, new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    // State is checked again because the calibration may have ended while the
                    // dialog was open. On confirm, polling stops and INTERRUPT is set before the
                    // quit command is sent. onCancelResult then closes the panel, and late poll
                    // replies are ignored.
                    if (state != CalibrationState.IDLE && state != CalibrationState.DISCONNECT_FAILED) {
                        pollHandler.removeMessages(0);
                        state = CalibrationState.INTERRUPT;
                        // Let the drone know we are quitting the calibration.
                        cancelCalibration();
                    } else {
                        // closeUi now takes its immediate path, because state is IDLE or
                        // DISCONNECT_FAILED.
                        closeUi();
                    }
                }
            });
        }

        this.exitDialog.show();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Updates are ignored until onDestroy has set visibleFlag.
        if (this.visibleFlag) {
            if (isVisible) {
                this.loadSettings();
                // When recordFlag is clear, the start button is enabled only outside an active
                // step. During HORIZONTAL, VERTICAL or INTERRUPT, the widgets stay as the poll
                // left them.
                if (!this.recordFlag) {
                    if (this.state == CalibrationState.IDLE
                            || this.state == CalibrationState.SUCCESS
                            || this.state == CalibrationState.FAILED
                            || this.state == CalibrationState.DISCONNECT_FAILED) {
                        this.calibrateButton.setEnabled(true);
                        this.campFlag.setImageBitmap(BitmapCache.getBitmap(
                                this.rootView.getContext(), R.drawable.x8_img_camp_enable));
                        this.tipText.setText(this.rootView.getContext().getString(
                                R.string.x8_compass_calibartion_tip));
                    }
                } else {
                    // With recordFlag set, calibration cannot start and the in-sky tip is shown
                    // instead.
                    this.calibrateButton.setEnabled(false);
                    this.campFlag.setImageBitmap(BitmapCache.getBitmap(
                            this.rootView.getContext(), R.drawable.x8_img_camp_disable));
                    this.tipText.setText(this.rootView.getContext().getString(
                            R.string.x8_compass_calibartion_insky_tip));
                }
            } else {
                this.calibrateButton.setEnabled(false);
                this.campFlag.setImageBitmap(BitmapCache.getBitmap(
                        this.rootView.getContext(), R.drawable.x8_img_camp_disable));
                // A false update during a running calibration ends it as DISCONNECT_FAILED. No
                // quit command is sent to the drone on this path.
                if (state != CalibrationState.IDLE && state != CalibrationState.DISCONNECT_FAILED) {
                    this.onDisconnected();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // visibleFlag is set before onVisibilityChanged is called, because that method does
        // nothing without it. The horizontal prompt left by bindView is replaced with the start
        // prompt and button.
        this.visibleFlag = true;
        this.tipText.setText(this.getStringById(R.string.x8_compass_calibartion_tip));
        this.subTipText.setVisibility(View.GONE);
        this.calibrateButton.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.VISIBLE);
        this.loadSettings();
        this.onVisibilityChanged(this.pagesFlag);
        this.stateListener.onAlphaAction();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_return) {
            this.closeUi();
            // closeUi may only have opened the exit dialog. onClose is sent only if state is still
            // IDLE or DISCONNECT_FAILED, meaning the panel really closed.
            if (state == CalibrationState.IDLE || state == CalibrationState.DISCONNECT_FAILED) {
                this.stateListener.onClose();
            }
        } else if (id == R.id.btn_compass_calibration) {
            startCalibration();
        } else if (id == R.id.btn_compass_result_confirm) {
            onResultConfirmed();
        }
    }

    @Override
    public void bindView(View view) {
        this.contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_main_fc_item_drone_calibration, (ViewGroup) view, true);
        this.calibrationContentView = contentView.findViewById(R.id.rl_drone_calibartion_content);
        this.resultView = contentView.findViewById(R.id.rl_drone_calibartion_result);
        this.returnImage = contentView.findViewById(R.id.img_return);
        this.tipText = contentView.findViewById(R.id.tv_tip);
        this.subTipText = contentView.findViewById(R.id.tv_tip1);
        this.calibrateButton = contentView.findViewById(R.id.btn_compass_calibration);
        this.resultImage = contentView.findViewById(R.id.img_result);
        this.resultTitle = contentView.findViewById(R.id.tv_result_tip);
        this.resultTip = contentView.findViewById(R.id.tv_result_tip1);
        this.confirmButton = contentView.findViewById(R.id.btn_compass_result_confirm);
        // campFlag is looked up in the passed view, which also holds the inflated layout because
        // inflate attached it there.
        this.campFlag = view.findViewById(R.id.img_camp_flag);
        this.campFlag.setImageBitmap(BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_camp_enable));
        this.calibrationContentView.setVisibility(View.VISIBLE);
        this.calibrationContentView.setEnabled(false);
        this.resultView.setVisibility(View.GONE);
        // The first layout shows the horizontal prompt without the start button; onDestroy later
        // switches it to the start prompt.
        this.tipText.setText(this.getStringById(R.string.x8_compass_calibartion_horizontal));
        this.subTipText.setVisibility(View.VISIBLE);
        this.calibrateButton.setVisibility(View.GONE);
    }

    @SuppressLint({"HandlerLeak"})
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            pollCalibrationState();
            // Poll again every 200 ms until the pending messages are removed.
            sendEmptyMessageDelayed(0, 200L);
        }
    };

    /**
     * Sends the start command of the manual compass calibration.
     */
    private void startCalibration() {
        // The command is sent as enum ordinals, so reordering these enums changes the values sent.
        this.calibrationManager.queryRange(CalibrationType.CALI_MAG.ordinal(),
                CalibrationCommand.CALI_CMD_START.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                this::onStartResult);
    }

    private void onStartResult(CmdResult result, Object content) {
        if (result.isSuccess()) {
            // Launch state-polling, so that UI can be updated to match.
            pollHandler.sendEmptyMessage(0);
            // The drone state timeout is raised to 5000 while calibrating. Each result view and
            // the immediate close set it back to 1500.
            DroneManager.getInstance().getDroneState().setTimeout(5000);
            this.stateListener.onBetaAction();
        } else {
            // A rejected start leaves the panel on the start screen with state IDLE.
            this.state = CalibrationState.IDLE;
        }
    }

    public void onCalibrationSuccess() {
        this.state = CalibrationState.SUCCESS;
        // ALL_DONE is sent before polling stops. Its reply closes the panel only if state has
        // changed to INTERRUPT by then.
        this.sendAllDone();
        this.pollHandler.removeMessages(0);
        this.showCalibrationSuccess();
    }

    private void onCalibrationFailed() {
        // State becomes FAILED here, but it returns to IDLE once the quit reply arrives, whether
        // that reply is a success or not.
        this.state = CalibrationState.FAILED;
        // Tell the drone to quit the calibration.
        this.cancelCalibration();
        this.pollHandler.removeMessages(0);
        this.showCalibrationFailed();
    }

    /** Called when the panel loses its connection while a calibration is running. */
    private void onDisconnected() {
        this.state = CalibrationState.DISCONNECT_FAILED;
        this.pollHandler.removeMessages(0);
        this.showCalibrationFailed();
    }

    private void pollCalibrationState() {
        this.calibrationManager.queryLimit(SensorType.MAGM.ordinal(), CalibrationType.CALI_MAG.ordinal(),
                (ResultCallback2<AckGetAircraftCaliState>) this::onCalibrationStateResult);
    }

    private void onCalibrationStateResult(CmdResult result, AckGetAircraftCaliState state) {
        // Replies that arrive after a confirmed exit are dropped, so they cannot overwrite
        // INTERRUPT or redraw a step. The parameter named state shadows the field; this.state is
        // the panel's own state.
        if (result.isSuccess() && this.state != CalibrationState.INTERRUPT) {
            LogUtils.logDebug("getCalibrationState：", state.toString());
            // In each step, a SAMPLE_DONE status asks the drone to advance and an ERR status fails
            // the calibration. Any other status just keeps the current prompt on screen.
            if (state.getCaliStep() == 1) {//水平
                this.state = CalibrationState.HORIZONTAL;
                this.showHorizontalStep();
                if (state.getStatus() == CalibrationStatus.CALI_STA_SAMPLE_DONE.ordinal()) {
                    this.requestNextStep();
                } else if (state.getStatus() == CalibrationStatus.CALI_STA_ERR.ordinal()) {
                    this.onCalibrationFailed();
                }
            } else if (state.getCaliStep() == 2) {//垂直
                this.state = CalibrationState.VERTICAL;
                this.showVerticalStep();
                if (state.getStatus() == CalibrationStatus.CALI_STA_SAMPLE_DONE.ordinal()) {
                    this.requestNextStep();
                } else if (state.getStatus() == CalibrationStatus.CALI_STA_ERR.ordinal()) {
                    this.onCalibrationFailed();
                }
            } else if (state.getCaliStep() == -126) {
                if (state.getStatus() == CalibrationStatus.CALI_STA_SAMPLE_DONE.ordinal()) {
                    this.sendNextStep();
                } else if (state.getStatus() == CalibrationStatus.CALI_STA_DONE.ordinal()) {
                    this.onCalibrationSuccess();
                } else if (state.getStatus() == CalibrationStatus.CALI_STA_ERR.ordinal()) {
                    this.onCalibrationFailed();
                }
            } else if (state.getCaliStep() == -125) {
                this.showLateralStep();
                if (state.getStatus() == CalibrationStatus.CALI_STA_SAMPLE_DONE.ordinal()) {
                    this.requestNextStep();
                } else if (state.getStatus() == CalibrationStatus.CALI_STA_ERR.ordinal() ) {
                    this.onCalibrationFailed();
                }
            }
        }
    }

    private static void ignoreNextStepAck(CmdResult result, Object content) {
        // The result is not used.
    }

    private void showHorizontalStep() {
        // Only the horizontal prompt restores the content view and hides the result view and start
        // button. The vertical and lateral prompts change only the texts and image, and depend on
        // this layout being in place.
        this.calibrationContentView.setVisibility(View.VISIBLE);
        this.resultView.setVisibility(View.GONE);
        this.tipText.setText(this.getStringById(R.string.x8_compass_calibartion_horizontal));
        this.subTipText.setText(this.getStringById(R.string.x8_compass_calibartion_horizontal_tip));
        this.subTipText.setVisibility(View.VISIBLE);
        this.calibrateButton.setVisibility(View.GONE);
        this.campFlag.setImageBitmap(BitmapCache.getBitmap(this.rootView.getContext(), R.drawable.x8_img_camp_h));
    }

    private void showVerticalStep() {
        this.tipText.setText(this.getStringById(R.string.x8_compass_calibartion_vertical));
        this.subTipText.setText(this.getStringById(R.string.x8_compass_calibartion_vertical_tip));
        this.campFlag.setImageBitmap(BitmapCache.getBitmap(this.rootView.getContext(), R.drawable.x8_img_camp_v));
    }

    private void showLateralStep() {
        this.tipText.setText(this.getStringById(R.string.x8_compass_calibartion_lateral));
        this.subTipText.setText(this.getStringById(R.string.x8_compass_calibartion_lateral_tip));
        this.campFlag.setImageBitmap(BitmapCache.getBitmap(this.rootView.getContext(), R.drawable.x8se21_lateral_calibration2));
    }

    private void showCalibrationFailed() {
        // Both outcomes share the result view, so each one sets resultTip's visibility and the
        // confirm text explicitly.
        this.calibrationContentView.setVisibility(View.GONE);
        this.resultView.setVisibility(View.VISIBLE);
        this.resultTip.setVisibility(View.VISIBLE);
        this.resultImage.setImageResource(R.drawable.x8_img_drone_calibartion_failed);
        this.resultTitle.setText(this.getStringById(R.string.x8_compass_result_failed));
        this.resultTip.setText(this.getStringById(R.string.x8_compass_result_failed_tip));
        this.confirmButton.setText(this.getStringById(R.string.x8_compass_reuslt_failed_confirm));
        DroneManager.getInstance().getDroneState().setTimeout(1500);
    }

    private void showCalibrationSuccess() {
        this.resultTip.setVisibility(View.GONE);
        this.calibrationContentView.setVisibility(View.GONE);
        this.resultView.setVisibility(View.VISIBLE);
        this.resultImage.setImageResource(R.drawable.x8_img_drone_calibartion_success);
        this.resultTitle.setText(this.getStringById(R.string.x8_compass_result_success));
        this.confirmButton.setText(this.getStringById(R.string.x8_compass_reuslt_success_confirm));
        DroneManager.getInstance().getDroneState().setTimeout(1500);
    }

    private void onResultConfirmed() {
        // After success, confirming returns to IDLE and closes the panel. After FAILED or
        // DISCONNECT_FAILED, the start screen comes back with state unchanged, and the start
        // button sends a fresh start command.
        if (this.state == CalibrationState.SUCCESS) {
            this.state = CalibrationState.IDLE;
            this.stateListener.onClose();
            return;
        }
        // In case of failed state, we may retry.
        this.tipText.setText(this.getStringById(R.string.x8_compass_calibartion_tip));
        this.subTipText.setVisibility(View.GONE);
        this.calibrateButton.setVisibility(View.VISIBLE);
        this.calibrationContentView.setVisibility(View.VISIBLE);
        this.resultView.setVisibility(View.GONE);
    }

    private void requestNextStep() {
        // The reply is ignored; the next poll shows whether the drone advanced.
        this.calibrationManager.queryRange(CalibrationType.CALI_MAG.ordinal(),
                CalibrationCommand.CALI_CMD_NEXT_STEP.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                CompassCalibrationItem::ignoreNextStepAck);
    }

    private static void ignoreNextStepResult(CmdResult result, Object content) {
        // The result is not used.
    }

    /**
     * Sent for step -126 when its sample is done. Like the other next-step requests, its reply is
     * ignored.
     */
    private void sendNextStep() {
        this.calibrationManager.queryRange(CalibrationType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_NEXT_STEP.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                CompassCalibrationItem::ignoreNextStepResult);
    }

    private void sendAllDone() {
        this.calibrationManager.queryRange(CalibrationType.CALI_MAG.ordinal(),
                CalibrationCommand.CALI_CMD_ALL_DONE.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(),
                this::onAllDoneResult);
    }

    private void onAllDoneResult(CmdResult result, Object content) {
        // An interrupted calibration closes the panel once the drone confirms.
        if (result.isSuccess() && this.state == CalibrationState.INTERRUPT) {
            this.state = CalibrationState.IDLE;
            this.closeUi();
        }
    }

    private void cancelCalibration() {
        // Sends QUIT. It is used both after a failure and for an exit the user confirmed.
        this.calibrationManager.queryRange(CalibrationType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_QUIT.ordinal(),
                CalibrationMode.CALI_MODE_MANUALLY.ordinal(), this::onCancelResult);
    }

    private void onCancelResult(CmdResult result, Object payload) {
        // Whatever the result, state returns to IDLE. If the user had confirmed an exit, closeUi
        // then closes the panel directly.
        if (result.isSuccess()) {
            if (this.state == CalibrationState.INTERRUPT) {
                this.state = CalibrationState.IDLE;
                this.closeUi();
            } else {
                this.state = CalibrationState.IDLE;
            }
        } else {
            if (this.state == CalibrationState.INTERRUPT) {
                this.state = CalibrationState.IDLE;
                this.closeUi();
            } else {
                this.state = CalibrationState.IDLE;
            }
        }
    }

    @Override
    public String getStringById(int textId) {
        return this.rootView.getContext().getResources().getString(textId);
    }

    public void clearPending() {
    }

    public void setStateListener(CloseableTripleCallback stateListener) {
        this.stateListener = stateListener;
    }

    public void setCalibrationManager(ControlCommands calibrationManager) {
        this.calibrationManager = calibrationManager;
    }
}
