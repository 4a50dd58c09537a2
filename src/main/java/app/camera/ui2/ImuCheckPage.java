/*
 * Shows live readings from two IMU sensor sets on the aircraft and lets the user run an IMU check.
 * onReset makes the page visible and starts refreshHandler, which re-posts itself every 500 ms;
 * each tick queries both sensor sets through droneController and enables the check button only
 * when the aircraft is connected and its state allows a check. Tapping the button builds an
 * ImuCheckController wired to calibrationListener: its start shows a loading dialog, and its
 * finish calls onCalibrationResult, which swaps that dialog for a result dialog. closeItem stops
 * the refresh loop and cancels any running check. bindView assigns every view field, so it must
 * run before initViews, onReset or a refresh tick.
 */
package app.camera.ui2;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.ChildrenToggleView;
import app.base2.DialogListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetIMUInfo;
import app.x8.widget.ImuCheckDialog;
import app.x8.widget.LoadingDialog;

public class ImuCheckPage extends ChildrenToggleView {
    /**
     * The first sensor set's per-axis labels show the raw integer reading divided by 100.
     */
    private TextView gyroX;
    private TextView gyroY;
    private TextView gyroZ;
    private TextView accelX;
    private TextView accelY;
    private TextView accelZ;
    private TextView magX;
    private TextView magY;
    private TextView magZ;

    /**
     * These labels show the vector magnitude of each first-set sensor's three axes, also divided
     * by 100.
     */
    private TextView gyroMode;
    private TextView accelMode;
    private TextView magMode;

    /**
     * The second sensor set has gyroscope and accelerometer labels only, with no magnetometer.
     */
    private TextView gyro2X;
    private TextView gyro2Y;
    private TextView gyro2Z;
    private TextView accel2X;
    private TextView accel2Y;
    private TextView accel2Z;

    private TextView gyro2Mode;
    private TextView accel2Mode;

    private Button checkButton;
    private ImageView returnButton;

    /**
     * Stays null until setDroneController is called; updateSensorData and the check button do
     * nothing while it is null.
     */
    private ControlCommands droneController;
    /**
     * The return button calls this without a null check, so setParentListener must run before the
     * user can press return.
     */
    private DialogListener parentListener;
    /**
     * Holds the most recently created check; each tap replaces it, and closeItem cancels only this
     * one.
     */
    private ImuCheckController calibrator;
    private LoadingDialog loadingDialog;
    /**
     * A single field is shared by all three result branches, so each confirm listener dismisses
     * whichever dialog this field holds when it is pressed.
     */
    private ImuCheckDialog resultDialog;

    /**
     * Both flags are rewritten on every refresh tick; imuReady can be true only while
     * droneConnected is true.
     */
    private boolean droneConnected;
    private boolean imuReady;

    ImuCheckController.ImuCheckCallback calibrationListener = new ImuCheckController.ImuCheckCallback() {
        @Override
        public void onCheckStarted() {
            // A new loading dialog is created for each check, and onCalibrationResult dismisses
            // only the one stored here.
            loadingDialog = new LoadingDialog(contentView.getContext());
            loadingDialog.show();
        }

        @Override
        public void onCheckTick() {

        }

        @Override
        public void onCheckFinished(int result, String message) {
            ImuCheckPage.this.onCalibrationResult(result, message);
        }
    };

    /**
     * When disconnected, every label is reset to N/A at once; otherwise two asynchronous queries
     * fill the labels when their answers arrive.
     */
    private void updateSensorData() {
        if (!DroneManager.getInstance().getConnectState().isConnectDrone()) {
            showNoData();
            return;
        }

        if (droneController != null) {
            // Query 1 fills the first sensor set, magnetometer included; a null answer returns
            // early and leaves the previous text on screen.
            droneController.queryCamera(1, new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object data) {
                    AckGetIMUInfo imuInfo = (AckGetIMUInfo)data;
                    if (imuInfo == null) {
                        return;
                    }

                    // Raw values are taken as hundredths, so a reading of 1234 shows as "12.34"
                    // and -50 shows as "-0.5".
                    gyroX.setText(String.valueOf((float)imuInfo.getGyroX() / 100));
                    gyroY.setText(String.valueOf((float)imuInfo.getGyroY() / 100));
                    gyroZ.setText(String.valueOf((float)imuInfo.getGyroZ() / 100));

                    accelX.setText(String.valueOf((float)imuInfo.getAccelX() / 100));
                    accelY.setText(String.valueOf((float)imuInfo.getAccelY() / 100));
                    accelZ.setText(String.valueOf((float)imuInfo.getAccelZ() / 100));

                    magX.setText(String.valueOf((float)imuInfo.getMagX() / 100));
                    magY.setText(String.valueOf((float)imuInfo.getMagY() / 100));
                    magZ.setText(String.valueOf((float)imuInfo.getMagZ() / 100));

                    // Vector magnitude of each sensor's three axes
                    int gyroMagnitude = (int)Math.sqrt(Math.pow(imuInfo.getGyroY(), 2.0) + Math.pow(imuInfo.getGyroX(), 2.0) + Math.pow(imuInfo.getGyroZ(), 2.0));
                    // The magnitude is cut to an int before the division, so axes 300, 400, 0 give
                    // 500 and show "5.0", while axes 1, 1, 1 give sqrt(3) = 1.73, cut to 1, which
                    // shows "0.01".
                    int accelMagnitude = (int)Math.sqrt(Math.pow(imuInfo.getAccelX(), 2.0) + Math.pow(imuInfo.getAccelY(), 2.0) + Math.pow(imuInfo.getAccelZ(), 2.0));
                    int magMagnitude = (int)Math.sqrt(Math.pow(imuInfo.getMagX(), 2.0) + Math.pow(imuInfo.getMagY(), 2.0) + Math.pow(imuInfo.getMagZ(), 2.0));
                    gyroMode.setText(String.valueOf((float)gyroMagnitude / 100));
                    accelMode.setText(String.valueOf((float)accelMagnitude / 100));
                    magMode.setText(String.valueOf((float)magMagnitude / 100));
                }
            });

            // Query 2 fills the second sensor set, which has no magnetometer, so only two
            // magnitudes are computed.
            droneController.queryCamera(2, new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object data) {
                    AckGetIMUInfo imuInfo = (AckGetIMUInfo)data;
                    if (imuInfo == null) {
                        return;
                    }

                    gyro2X.setText(String.valueOf((float) imuInfo.getGyroX() / 100));
                    gyro2Y.setText(String.valueOf((float) imuInfo.getGyroY() / 100));
                    gyro2Z.setText(String.valueOf((float) imuInfo.getGyroZ() / 100));

                    accel2X.setText(String.valueOf((float) imuInfo.getAccelX() / 100));
                    accel2Y.setText(String.valueOf((float) imuInfo.getAccelY() / 100));
                    accel2Z.setText(String.valueOf((float) imuInfo.getAccelZ() / 100));

                    int gyroMagnitude = (int) Math.sqrt(Math.pow(imuInfo.getGyroY(), 2.0) + Math.pow(imuInfo.getGyroX(), 2.0) + Math.pow(imuInfo.getGyroZ(), 2.0));
                    int accelMagnitude = (int) Math.sqrt(Math.pow(imuInfo.getAccelX(), 2.0) + Math.pow(imuInfo.getAccelY(), 2.0) + Math.pow(imuInfo.getAccelZ(), 2.0));
                    gyro2Mode.setText(String.valueOf((float) gyroMagnitude / 100));
                    accel2Mode.setText(String.valueOf((float) accelMagnitude / 100));
                }
            });
        }
    }

    // Refreshes the sensor readings and the check button state every 500 ms
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler runs on the looper of the thread that constructs the page,
            // so these view updates happen on that thread.
            super.handleMessage(msg);

            updateSensorData();

            // The connection is read again after updateSensorData because the button state depends
            // on both connection and the aircraft's permission to run a check; when disabled, the
            // button is dimmed to 40% opacity.
            droneConnected = DroneManager.getInstance().getConnectState().isConnectDrone();
            imuReady = droneConnected && DroneManager.getInstance().getAircraftState().isImuCheckAllowed();
            checkButton.setEnabled(imuReady);
            checkButton.setAlpha(imuReady ? 1.0f : 0.4f);

            // Re-posting message 0 keeps the loop going; closeItem removes message 0, which is the
            // only way the loop stops.
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    public ImuCheckPage(View view) {
        super(view);
    }

    @Override
    public void initViews() {
        // Returning hides the page, tells the parent it was cancelled, then runs closeItem so the
        // refresh loop and any running check stop.
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                contentView.setVisibility(View.GONE);
                parentListener.onCancel();
                closeItem();
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (droneController == null) {
                    return;
                }

                // A fresh controller is built for every tap and receives calibrationListener,
                // which routes its start and finish events back to this page.
                calibrator = new ImuCheckController(rootView.getContext(), droneController, calibrationListener);
                calibrator.show();
            }
        });
    }

    /**
     * Covers every reading label of both sensor sets, so no stale value stays on screen while the
     * aircraft is disconnected.
     */
    public void showNoData() {
        gyroX.setText("N/A");
        gyroY.setText("N/A");
        gyroZ.setText("N/A");

        accelX.setText("N/A");
        accelY.setText("N/A");
        accelZ.setText("N/A");

        magX.setText("N/A");
        magY.setText("N/A");
        magZ.setText("N/A");

        gyroMode.setText("N/A");
        accelMode.setText("N/A");
        magMode.setText("N/A");

        gyro2X.setText("N/A");
        gyro2Y.setText("N/A");
        gyro2Z.setText("N/A");

        accel2X.setText("N/A");
        accel2Y.setText("N/A");
        accel2Z.setText("N/A");

        gyro2Mode.setText("N/A");
        accel2Mode.setText("N/A");
    }

    /**
     * Result 1 means normal and shows no detail text. Result 2 means abnormal and passes the
     * controller's message as the detail. Result 0 uses a second title with the error text in the
     * detail slot and the flag set to true. Any other value only dismisses the loading dialog.
     */
    public void onCalibrationResult(int result, String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        switch (result) {
            case 1 : {
                // The detail argument is null here because a normal result carries no message to
                // show.
                resultDialog = new ImuCheckDialog(contentView.getContext(),
                        getResString(R.string.x8_fc_item_dialog_title),
                        getResString(R.string.x8_fc_item_imu_normal),
                        null, false, new ImuCheckDialog.ImuConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (resultDialog != null && resultDialog.isShowing()) {
                            resultDialog.dismiss();
                        }
                    }
                });
                resultDialog.show();
            }

            break;
            case 2 : {
                resultDialog = new ImuCheckDialog(contentView.getContext(),
                        getResString(R.string.x8_fc_item_dialog_title),
                        getResString(R.string.x8_fc_item_imu_abnormal),
                        message, false, new ImuCheckDialog.ImuConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (resultDialog != null && resultDialog.isShowing()) {
                            resultDialog.dismiss();
                        }
                    }
                });
                resultDialog.show();
            }

            break;
            // Unlike the other two cases, the title string differs, the main text is null, and the
            // boolean argument is true.
            case 0 : {
                resultDialog = new ImuCheckDialog(contentView.getContext(),
                        getResString(R.string.x8_fc_item_dialog_title_two),
                        null,
                        getResString(R.string.x8_fc_item_imu_err),
                        true, new ImuCheckDialog.ImuConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (resultDialog != null && resultDialog.isShowing()) {
                            resultDialog.dismiss();
                        }
                    }
                });
                resultDialog.show();
            }

            break;
        }
    }

    @Override
    public void closeItem() {
        super.closeItem();

        // Removing message 0 drops every pending tick, including a duplicate left behind when
        // onReset is called more than once.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }

        if (calibrator != null) {
            // Cancels only the last controller stored in calibrator; that object is kept, so a
            // later closeItem cancels it again.
            calibrator.cancelCheck();
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        contentView.setVisibility(View.VISIBLE);
        // The short 10 ms delay makes the first refresh happen almost at once; each call posts
        // another message, so calling it while the loop is already running creates a second
        // parallel loop until closeItem.
        refreshHandler.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Used by both updateSensorData and the check button; passing null turns both into no-ops.
     */
    public void setDroneController(ControlCommands droneController) {
        this.droneController = droneController;
    }

    public void setParentListener(DialogListener listener) {
        this.parentListener = listener;
    }

    @Override
    public void bindView(View view) {
        // All later lookups search inside this container rather than the whole view passed in, so
        // the ids must exist under it.
        contentView = view.findViewById(R.id.x8_rl_main_mdify_sensor_layout);
        returnButton = (ImageView) contentView.findViewById(R.id.btn_return);

        gyroX = (TextView) contentView.findViewById(R.id.gyro_x);
        gyroY = (TextView) contentView.findViewById(R.id.gyro_y);
        gyroZ = (TextView) contentView.findViewById(R.id.gyro_z);

        accelX = (TextView) contentView.findViewById(R.id.accel_x);
        accelY = (TextView) contentView.findViewById(R.id.accel_y);
        accelZ = (TextView) contentView.findViewById(R.id.accel_z);

        magX = (TextView) contentView.findViewById(R.id.magx_x);
        magY = (TextView) contentView.findViewById(R.id.magx_y);
        magZ = (TextView) contentView.findViewById(R.id.magx_z);

        gyroMode = (TextView) contentView.findViewById(R.id.gyro_mode);
        accelMode = (TextView) contentView.findViewById(R.id.accel_mode);
        magMode = (TextView) contentView.findViewById(R.id.magx_mode);

        gyro2X = (TextView) contentView.findViewById(R.id.gyro2_x);
        gyro2Y = (TextView) contentView.findViewById(R.id.gyro2_y);
        gyro2Z = (TextView) contentView.findViewById(R.id.gyro2_z);

        accel2X = (TextView) contentView.findViewById(R.id.accel2_x);
        accel2Y = (TextView) contentView.findViewById(R.id.accel2_y);
        accel2Z = (TextView) contentView.findViewById(R.id.accel2_z);

        gyro2Mode = (TextView) contentView.findViewById(R.id.gyro2_mode);
        accel2Mode = (TextView) contentView.findViewById(R.id.accel2_mode);

        checkButton = (Button) contentView.findViewById(R.id.btn_imu_check);
    }
}
