/*
 * The no-argument Handler below binds to the Looper of the thread that constructs the checker, so
 * construction needs a thread that has one, and every poll step runs on that thread. After
 * confirmation, the first poll fires 2 s later and each later poll is about 1 s after the previous
 * one, so the 65-poll limit is reached about 66 s in. Query replies are stored in firstStatus and
 * secondStatus and checked on the next checkStatus call, so a decision can rest on replies from an
 * earlier poll.
 */
package app.control.panels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckCheckIMUException;
import app.util.ByteUtil;

/**
 * Runs an IMU check. After the user confirms, it calls resetImu, then polls sources 1 and 2
 * through queryImuState until both report status 4 or the poll limit is reached. Listener results: 0
 * when disconnected or timed out, 1 when both error codes are zero, 2 otherwise, with both codes
 * in hex.
 */
public class ImuChecker {
    Context context;
    /**
     * Counts handled poll messages; it is reset only when a new check starts.
     */
    volatile int pollCount = 0;
    ControlCommands controller;
    /**
     * Latest reply for each source; both are cleared when a check starts and when a result is
     * reported.
     */
    AckCheckIMUException firstStatus, secondStatus;
    ImuCheckListener listener;
    private DoubleButtonDialog checkDialog;

    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pollCount++;
                    // A lost connection ends the check immediately with result 0, before the poll
                    // limit is tested.
                    if (!DroneManager.getInstance().getDroneState().isConnected()) {
                        listener.onResult(0, "");
                        stopPolling();
                        return;
                    }

                    // give up after 65 polls
                    if (pollCount >= 65) {
                        listener.onResult(0, "");
                        stopPolling();
                    } else {
                        listener.onProgress();
                        checkStatus();
                    }
                    break;
            }
        }
    };

    public interface ImuCheckListener {
        public void onStart();

        public void onProgress();

        public void onResult(int result, String text);
    }

    public ImuChecker(Context context, ControlCommands controller, ImuCheckListener listener) {
        this.context = context;
        this.controller = controller;
        this.listener = listener;
    }

    @SuppressLint("StringFormatMatches")
    private void checkStatus() {
        // A source that has already reported status 4 is not queried again, so its final reply is
        // kept.
        if (firstStatus == null || firstStatus.getSensorMaintainStatus() != 4)
            controller.queryImuState(1, new ResultCallback2() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    firstStatus = (AckCheckIMUException) o;
                }
            });
        if (secondStatus == null || secondStatus.getSensorMaintainStatus() != 4)
            controller.queryImuState(2, new ResultCallback2() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    secondStatus = (AckCheckIMUException) o;
                }
            });
        if (firstStatus != null && firstStatus.getSensorMaintainStatus() == 4
                && secondStatus != null && secondStatus.getSensorMaintainStatus() == 4) {
            if (firstStatus.getErrCode() == 0 && secondStatus.getErrCode() == 0) {
                listener.onResult(1, "");
            } else {
                listener.onResult(2, String.format(context.getString(R.string.x8_fc_item_imu_error_code),
                        ByteUtil.intToHexString(firstStatus.getErrCode()), ByteUtil.intToHexString(secondStatus.getErrCode())));
            }
            // Clearing both replies keeps a finished result from carrying into the next check.
            secondStatus = firstStatus = null;
            stopPolling();
        } else {
            // Not both done yet, so queue the next poll; the handler counts it and may end the
            // check on timeout.
            pollHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void stopPolling() {
        if (pollHandler != null) {
            pollHandler.removeMessages(0);
        }
    }


    private void startChecking() {
        pollCount = 0;
        secondStatus = firstStatus = null;
        controller.addRemoteListener(new ResultCallback2() {
            @Override
            public void onResult(CmdResult r, Object o) {

            }
        });
        listener.onStart();
        // The first poll waits 2 s, longer than the 1 s gap between later polls.
        pollHandler.sendEmptyMessageDelayed(0, 2000);
    }

    public void showConfirmDialog() {
        // Built on first use and reused; only the right button starts a check.
        if (checkDialog == null) {
            checkDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_fc_item_imu_check), context.getString(R.string.x8_fc_item_imu_dialog), new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    startChecking();
                }
            });
        }
        checkDialog.show();
    }

    public void cancelCheck() {
        // Removes any queued poll; the listener gets no result for a cancelled check.
        stopPolling();
    }
}
