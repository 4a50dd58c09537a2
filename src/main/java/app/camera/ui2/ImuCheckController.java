/*
 * Runs an on-demand check of two IMUs. Confirming the dialog from show clears the stored replies,
 * and after 2 s a Handler loop starts that queries both units about once a second. Each tick
 * re-queries any unit whose last reply did not report maintain status 4. Once both report it, the
 * callback gets 1 if both error codes are 0, otherwise 2 with both codes in hex, and the loop
 * stops. The loop reports 0 if the drone disconnects or after 65 ticks. Replies land in fields
 * asynchronously, so each tick decides on replies from earlier ticks.
 */
package app.camera.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckCheckIMUException;
import app.util.ByteUtil;

public class ImuCheckController {

	public interface ImuCheckCallback {
		void onCheckStarted();

		void onCheckFinished(int result, String info);

		void onCheckTick();
	}

	Context context;
	private ConfirmDialog imuDialog;
	ControlCommands commandSender;
	ImuCheckCallback callback;

	public ImuCheckController(Context context, ControlCommands commandSender, ImuCheckCallback callback) {
		this.context = context;
		this.commandSender = commandSender;
		this.callback = callback;
	}

	AckCheckIMUException firstImuState;
	AckCheckIMUException secondImuState;
	/**
	 * Counts ticks since restartCheck reset it to 0.
	 */
	volatile int checkCount = 0;

	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				checkCount++;
				if (!DroneManager.getInstance().getDrone().isConnected()) {
					callback.onCheckFinished(0, "");
					cancelTimeout();
				} else if (checkCount >= 60 + 5) {
					callback.onCheckFinished(0, "");
					cancelTimeout();
				} else {
					callback.onCheckTick();
					checkImuStatus();
				}
			}
		}
	};

	@SuppressLint("StringFormatMatches")
	private void checkImuStatus() {
		//一号IMU检测
		if (firstImuState == null || firstImuState.getSensorMaintainStatus() != 4) {
			commandSender.queryImuState(1, new ResultCallback2() {
				@Override
				public void onResult(CmdResult cmdResult, Object feedData) {
					firstImuState = (AckCheckIMUException) feedData;
				}
			});
		}
		//二号IMU检测
		if (secondImuState == null || secondImuState.getSensorMaintainStatus() != 4) {
			commandSender.queryImuState(2, new ResultCallback2() {
				@Override
				public void onResult(CmdResult cmdResult, Object feedData) {
					secondImuState = (AckCheckIMUException) feedData;
				}
			});
		}
		if (firstImuState != null && firstImuState.getSensorMaintainStatus() == 4
				&& secondImuState != null && secondImuState.getSensorMaintainStatus() == 4
				) {
			if (firstImuState.getErrCode() == 0 && secondImuState.getErrCode() == 0) {
				callback.onCheckFinished(1, "");
			} else {
				// Both error codes go into the format string in hex, even when only one of them is
				// nonzero.
				callback.onCheckFinished(2, String.format(context.getString(R.string.x8_fc_item_imu_error_code),
						ByteUtil.intToHexString(firstImuState.getErrCode()), ByteUtil.intToHexString(secondImuState.getErrCode())));
			}

			// Clearing the replies keeps a later check from finishing on stale data.
			secondImuState = null;
			firstImuState = null;
			cancelTimeout();
		} else {
			// Only this line re-arms the loop; cancelTimeout ends it by removing the pending
			// message.
			timeoutHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	private void cancelTimeout() {
		if (timeoutHandler != null) {
			timeoutHandler.removeMessages(0);
		}
	}

	private void restartCheck() {
		checkCount = 0;
		firstImuState = null;
		secondImuState = null;
		commandSender.addRemoteListener(new ResultCallback2() {
			@Override
			public void onResult(CmdResult cmdResult, Object feedData) {
			}
		});
		callback.onCheckStarted();
		timeoutHandler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * The dialog is created once; each confirm starts a fresh check through restartCheck.
	 */
	public void show() {
		if (imuDialog == null) {
			imuDialog = new ConfirmDialog(context, context.getString(R.string.x8_fc_item_imu_check),
					context.getString(R.string.x8_fc_item_imu_dialog),
					new ConfirmDialog.ConfirmDialogListener() {
						@Override
						public void onConfirm() {
							restartCheck();
						}

						@Override
						public void onCancel() {
						}
					});
		}
		imuDialog.show();
	}

	/**
	 * Only stops the loop; no result callback fires.
	 */
	public void cancelCheck() {
		cancelTimeout();
	}

}
