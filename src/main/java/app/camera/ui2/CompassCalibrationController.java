/*
 * Drives a manual magnetometer calibration screen. Tapping the calibrate button sends a start
 * command through the injected ControlCommands, and when the aircraft accepts it a Handler polls
 * the calibration state every 200 ms. Each poll reply updates the shared CalibrationState field
 * and swaps the on-screen instructions for the reported step. When a step's sampling is done it
 * sends a next-step command, and the flow ends in a success or failure panel that stops polling.
 * Leaving mid-calibration asks for confirmation, marks the state INTERRUPT and sends a quit
 * command; the reply to that command closes the window. The click handlers use closeListener and
 * calibrationManager without null checks, so setCloseListener and setCalibrationManager must be
 * called before any button is pressed.
 */
package app.camera.ui2;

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

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.ChildrenToggleView;
import app.base2.WindowListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.geo.BitmapCache;
import app.model3.AckGetAircraftCaliState;
import app.util.LogUtils;

import calibration.CalibrationCommand;
import calibration.CalibrationMode;
import calibration.CalibrationStatus;
import calibration.ModuleType;
import calibration.SensorType;

public class CompassCalibrationController extends ChildrenToggleView implements View.OnClickListener {

	private WindowListener closeListener;

	private ImageView backButton;
	private TextView tipText;
	private TextView tipText1;
	private Button calibrateButton;
	private View contentView4;
	private View resultView;
	private ImageView resultImage;
	private TextView resultText, resultText1;
	private Button confirmButton;
	private ConfirmDialog calibrationDialog;

	private ImageView campFlagImage;

	private ControlCommands calibrationManager;

	/**
	 * Poll replies set HORIZONTAL and VERTICAL. INTERRUPT marks a quit the user asked for, and
	 * poll replies must not override it. DISCONNECT_FAILED is entered when the connection drops
	 * mid-calibration, and like IDLE it lets onBack close at once without a dialog.
	 */
	public enum CalibrationState {
		IDLE,
		HORIZONTAL,
		VERTICAL,
		SUCCESS,
		FAILED,
		INTERRUPT,
		DISCONNECT_FAILED
	}

	/**
	 * Read and written by click handlers, poll callbacks and command replies, all of which run on
	 * the main thread; every close decision in onBack and onClick depends on it.
	 */
	private CalibrationState state = CalibrationState.IDLE;

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			queryCalibrationState();
			sendEmptyMessageDelayed(0, 200);
		}
	};

	CompassCalibrationController(View rootView) {
		super(rootView);
	}

	/**
	 * Also used for DISCONNECT_FAILED. The drone timeout goes back to the 1500 ms that onBack
	 * uses, after onStartResult raised it to 5000 ms.
	 */
	private void showCalibrationFailed() {
		contentView4.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		resultText1.setVisibility(View.VISIBLE);
		resultImage.setImageResource(R.drawable.x8_img_drone_calibartion_failed);
		resultText.setText(getResString(R.string.x8_compass_result_failed));
		resultText1.setText(getResString(R.string.x8_compass_result_failed_tip));
		confirmButton.setText(getResString(R.string.x8_compass_reuslt_failed_confirm));
		DroneManager.getInstance().getDrone().setTimeout(1500);
	}

	/**
	 * Unlike the failure panel, this hides the secondary tip line.
	 */
	private void showCalibrationSuccess() {
		contentView4.setVisibility(View.GONE);
		resultText1.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		resultImage.setImageResource(R.drawable.x8_img_drone_calibartion_success);
		resultText.setText(getResString(R.string.x8_compass_result_success));
		confirmButton.setText(getResString(R.string.x8_compass_reuslt_success_confirm));
		DroneManager.getInstance().getDrone().setTimeout(1500);
	}

	@Override
	public void initViews() {
		backButton.setOnClickListener(this);
		calibrateButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onBack() {
		// IDLE and DISCONNECT_FAILED mean nothing is running on the aircraft, so the screen hides
		// at once, polling stops and the timeout is restored.
		if (state == CalibrationState.IDLE || state == CalibrationState.DISCONNECT_FAILED) {
			contentReady = false;
			target.setVisibility(View.GONE);
			resetViews();

			refreshHandler.removeMessages(0);
			closeListener.onHide();
			DroneManager.getInstance().getDrone().setTimeout(1500);
		} else {
			// The dialog is built lazily on first use and reused afterwards, so its listener
			// always reads the live state field.
			if (calibrationDialog == null) {
				String title = rootView.getResources().getString(R.string.x8_fc_item_compass_calibration);
				String content = rootView.getResources().getString(R.string.x8_fc_item_compass_calibration_exit);
				calibrationDialog = new ConfirmDialog(rootView.getContext(), title, content, new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onConfirm() {
						// The state is checked again at confirm time because poll replies may have
						// changed it while the dialog was open. Setting INTERRUPT before sending
						// quit makes onCalibrationState drop late poll replies, and it lets
						// onQuitResult call onBack once it has reset the state to IDLE.
						if (state != CalibrationState.IDLE && state != CalibrationState.DISCONNECT_FAILED) {
							refreshHandler.removeMessages(0);
							state = CalibrationState.INTERRUPT;
							sendCalibrationQuit();
						} else {
							onBack();
						}
					}

					@Override
					public void onCancel() {
					}
				});
			}
			calibrationDialog.show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// contentReady becomes true only in onReset and false only in onBack, so focus changes are
		// ignored while the screen is closed.
		if (contentReady) {
			if (hasFocus) {
				// onReset passes isRemoteEnabled as hasFocus, so this method also reacts to the
				// connection state. With a connection and isLocalEnabled false, the button is
				// enabled only outside a running step.
				refreshState();
				if (!isLocalEnabled) {
					// In HORIZONTAL, VERTICAL or INTERRUPT the button is left as it is, so a
					// running calibration cannot be started a second time.
					if (state == CalibrationState.IDLE || state == CalibrationState.SUCCESS || state == CalibrationState.FAILED || state == CalibrationState.DISCONNECT_FAILED) {
						calibrateButton.setEnabled(true);
						campFlagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_enable));
						tipText.setText(rootView.getContext().getString(R.string.x8_compass_calibartion_tip));
					}
				} else {
					calibrateButton.setEnabled(false);
					campFlagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_disable));
					tipText.setText(rootView.getContext().getString(R.string.x8_compass_calibartion_insky_tip));
				}
			} else {
				calibrateButton.setEnabled(false);
				campFlagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_disable));
				// A running calibration that loses the connection goes straight to
				// DISCONNECT_FAILED without a quit command; an idle screen just disables the
				// button.
				if (state != CalibrationState.IDLE && state != CalibrationState.DISCONNECT_FAILED) {
					onDisconnectFailed();
				}
			}
		}
	}

	/**
	 * Restores the start layout that bindView left hidden, then applies the current connection
	 * state before telling the listener the window opened.
	 */
	@Override
	public void onReset() {
		contentReady = true;
		tipText.setText(getResString(R.string.x8_compass_calibartion_tip));
		tipText1.setVisibility(View.GONE);
		calibrateButton.setVisibility(View.VISIBLE);
		target.setVisibility(View.VISIBLE);
		refreshState();
		onWindowFocusChanged(isRemoteEnabled);
		closeListener.onOpen();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_return:
				// onBack may only show the confirm dialog, so onClose fires only when the state
				// shows the window really closed.
				onBack();
				if (state == CalibrationState.IDLE || state == CalibrationState.DISCONNECT_FAILED) {
					closeListener.onClose();
				}
				break;
			case R.id.btn_compass_calibration:
				startCalibration();
				break;
			case R.id.btn_compass_result_confirm:
				onConfirmResult();
				break;
			default:
				break;
		}
	}

	/**
	 * After success the state returns to IDLE and the window closes. In any other state, such as
	 * the IDLE left by a failure-triggered quit reply, the start layout returns so the user can
	 * retry in place.
	 */
	private void onConfirmResult() {
		if (state == CalibrationState.SUCCESS) {
			state = CalibrationState.IDLE;
			closeListener.onClose();
		} else {
			tipText.setText(getResString(R.string.x8_compass_calibartion_tip));
			tipText1.setVisibility(View.GONE);
			calibrateButton.setVisibility(View.VISIBLE);
			contentView4.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindView(View rootView) {
		// Because attachToRoot is true, inflate returns rootView itself, so target is the whole
		// container and onBack hides all of it.
		View contentRootView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_main_fc_item_drone_calibration, (ViewGroup) rootView, true);
		target = contentRootView;

		contentView4 = contentRootView.findViewById(R.id.rl_drone_calibartion_content);
		resultView = contentRootView.findViewById(R.id.rl_drone_calibartion_result);
		backButton = contentRootView.findViewById(R.id.img_return);
		tipText = contentRootView.findViewById(R.id.tv_tip);
		tipText1 = contentRootView.findViewById(R.id.tv_tip1);
		calibrateButton = contentRootView.findViewById(R.id.btn_compass_calibration);
		resultImage = contentRootView.findViewById(R.id.img_result);
		resultText = contentRootView.findViewById(R.id.tv_result_tip);
		resultText1 = contentRootView.findViewById(R.id.tv_result_tip1);
		confirmButton = contentRootView.findViewById(R.id.btn_compass_result_confirm);
		// The flag image is looked up from rootView rather than the inflated subtree; it starts
		// with the enabled bitmap.
		campFlagImage = rootView.findViewById(R.id.img_camp_flag);
		campFlagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_enable));
		contentView4.setVisibility(View.VISIBLE);
		contentView4.setEnabled(false);
		resultView.setVisibility(View.GONE);
		// The initial layout shows the horizontal instructions with the calibrate button hidden;
		// onReset switches to the start layout before the screen is shown.
		tipText.setText(getResString(R.string.x8_compass_calibartion_horizontal));
		tipText1.setVisibility(View.VISIBLE);
		calibrateButton.setVisibility(View.GONE);
	}

	// 发送退出校准指令
	private void sendCalibrationQuit() {
		// All four commands send the same sensor (CALI_MAG) and mode (MANUALLY) ordinals and
		// differ only in the command ordinal. Reordering these enums would therefore change the
		// values sent.
		calibrationManager.queryWindow(SensorType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_QUIT.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (result, feedData) -> onQuitResult(result, feedData));
	}

	private static void onNextStepResult(CmdResult result, Object feedData) {
	}

	/**
	 * Acts only while an exit is pending; after a normal success the state stays SUCCESS until the
	 * user confirms.
	 */
	private void onAllDoneResult(CmdResult result, Object feedData) {
		if (result.getSuccess()) {
			if (state == CalibrationState.INTERRUPT) {
				state = CalibrationState.IDLE;
				onBack();
			}
		}
	}

	/**
	 * Whether or not the quit succeeds, the state becomes IDLE. When the user had asked to exit
	 * (INTERRUPT), onBack then passes its direct-close check and hides the screen. After
	 * onCalibrationFailed sends quit, the state goes from FAILED to IDLE while the failure panel
	 * stays visible.
	 */
	private void onQuitResult(CmdResult result, Object feedData) {
		if (result.getSuccess()) {
			if (state == CalibrationState.INTERRUPT) {
				state = CalibrationState.IDLE;
				onBack();
			} else {
				state = CalibrationState.IDLE;
			}
		} else {
			if (state == CalibrationState.INTERRUPT) {
				state = CalibrationState.IDLE;
				onBack();
			} else {
				state = CalibrationState.IDLE;
			}
		}
	}

	private void onStartResult(CmdResult result, Object feedData) {
		// Polling starts immediately, and the 5000 ms timeout stays in place until a result panel
		// or onBack restores 1500 ms. If the aircraft rejects the command, no UI changes.
		if (result.getSuccess()) {
			// 启动校准，周期查询状态
			refreshHandler.sendEmptyMessage(0);
			DroneManager.getInstance().getDrone().setTimeout(5000);
			closeListener.onShow();
		} else {
			state = CalibrationState.IDLE;

		}
	}

	private static void onNextStepDone(CmdResult result, Object feedData) {
	}

	private void sendNextStep() {
		calibrationManager.queryWindow(SensorType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_NEXT_STEP.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (result, feedData) -> onNextStepResult(result, feedData));
	}

	// 发送所有校准结束指令
	private void sendAllDone() {
		calibrationManager.queryWindow(SensorType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_ALL_DONE.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (result, feedData) -> onAllDoneResult(result, feedData));
	}

	private void startCalibration() {
		calibrationManager.queryWindow(SensorType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_START.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (result, feedData) -> onStartResult(result, feedData));
	}

	private void queryCalibrationState() {
		// Each poll asks for the MAGM module's CALI_MAG state, and the typed reply goes to
		// onCalibrationState.
		calibrationManager.setPair(ModuleType.MAGM.ordinal(), SensorType.CALI_MAG.ordinal(), (ResultCallback2<AckGetAircraftCaliState>) (result, caliState) -> onCalibrationState(result, caliState));
	}

	private void onCalibrationState(CmdResult result, AckGetAircraftCaliState caliState) {
		// Replies that fail, or that arrive after INTERRUPT, are dropped while polling continues.
		// Steps 1 and 2 set the state and the matching instructions. Step -125 shows the lateral
		// instructions without changing the state, and step -126 changes nothing on screen. For
		// example, step 2 with SAMPLE_DONE sets VERTICAL, shows the vertical tips and sends
		// next-step. In step -126, DONE means success, and ERR fails in any step. Other step
		// values are ignored.
		if (result.getSuccess() && state != CalibrationState.INTERRUPT) {
			LogUtils.logDebug("getCalibrationState：", caliState.toString());

			if (caliState.getCaliStep() == 1) {
				state = CalibrationState.HORIZONTAL;
				showHorizontalStep();
				if (caliState.getStatus() == CalibrationStatus.CALI_STA_SAMPLE_DONE.ordinal()) {
					sendNextStepAfterSample();
				} else if (caliState.getStatus() == CalibrationStatus.CALI_STA_ERR.ordinal()) {
					onCalibrationFailed();
				}
			} else if (caliState.getCaliStep() == 2) {
				state = CalibrationState.VERTICAL;
				showVerticalStep();
				if (caliState.getStatus() == CalibrationStatus.CALI_STA_SAMPLE_DONE.ordinal()) {
					sendNextStepAfterSample();
				} else if (caliState.getStatus() == CalibrationStatus.CALI_STA_ERR.ordinal()) {
					onCalibrationFailed();
				}
			} else if (caliState.getCaliStep() == -126) {
				if (caliState.getStatus() == CalibrationStatus.CALI_STA_SAMPLE_DONE.ordinal()) {
					sendNextStep();
				} else if (caliState.getStatus() == CalibrationStatus.CALI_STA_DONE.ordinal()) {
					onCalibrationSuccess();
				} else if (caliState.getStatus() == CalibrationStatus.CALI_STA_ERR.ordinal()) {
					onCalibrationFailed();
				}
			} else if (caliState.getCaliStep() == -125) {
				showLateralStep();
				if (caliState.getStatus() == CalibrationStatus.CALI_STA_SAMPLE_DONE.ordinal()) {
					sendNextStepAfterSample();
				} else if (caliState.getStatus() == CalibrationStatus.CALI_STA_ERR.ordinal()) {
					onCalibrationFailed();
				}
			}
		}
	}

	/**
	 * Same command as sendNextStep; only the reply handler differs, and both handlers ignore the
	 * reply.
	 */
	private void sendNextStepAfterSample() {
		calibrationManager.queryWindow(SensorType.CALI_MAG.ordinal(), CalibrationCommand.CALI_CMD_NEXT_STEP.ordinal(), CalibrationMode.CALI_MODE_MANUALLY.ordinal(), (result, feedData) -> onNextStepDone(result, feedData));
	}

	private void showHorizontalStep() {
		// Only the horizontal step resets panel visibility, because it follows the start layout.
		// The vertical and lateral steps change only text and image, relying on this layout.
		contentView4.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);

		tipText.setText(getResString(R.string.x8_compass_calibartion_horizontal));
		tipText1.setText(getResString(R.string.x8_compass_calibartion_horizontal_tip));
		tipText1.setVisibility(View.VISIBLE);
		calibrateButton.setVisibility(View.GONE);
		campFlagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_h));
	}

	private void showVerticalStep() {
		tipText.setText(getResString(R.string.x8_compass_calibartion_vertical));
		tipText1.setText(getResString(R.string.x8_compass_calibartion_vertical_tip));
		campFlagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_camp_v));
	}

	private void showLateralStep() {
		tipText.setText(getResString(R.string.x8_compass_calibartion_lateral));
		tipText1.setText(getResString(R.string.x8_compass_calibartion_lateral_tip));
		campFlagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8s_lateral_calibration2));
	}

	private void onCalibrationFailed() {
		// The state is set first so later code sees FAILED. Quit aborts the run on the aircraft,
		// and removing messages stops queued polls from replacing the failure panel.
		state = CalibrationState.FAILED;
		sendCalibrationQuit();
		refreshHandler.removeMessages(0);
		showCalibrationFailed();
	}

	private void onDisconnectFailed() {
		// No quit command is sent, since the link is already gone.
		state = CalibrationState.DISCONNECT_FAILED;
		refreshHandler.removeMessages(0);
		showCalibrationFailed();
	}

	public void onCalibrationSuccess() {
		// Sends ALL_DONE rather than quit, so the aircraft finishes the calibration.
		state = CalibrationState.SUCCESS;
		sendAllDone();
		refreshHandler.removeMessages(0);
		showCalibrationSuccess();
	}

	public void resetViews() {
	}

	@Override
	public String getResString(int resourceId) {
		return rootView.getContext().getResources().getString(resourceId);
	}

	void setCloseListener(WindowListener listener) {
		this.closeListener = listener;
	}

	public void setCalibrationManager(ControlCommands commands) {
		this.calibrationManager = commands;
	}
}
