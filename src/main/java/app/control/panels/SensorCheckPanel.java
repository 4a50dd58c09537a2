/*
 * Shows live readings from two sets of inertial sensors and runs an IMU check with progress and
 * result dialogs. bindView looks up the views, and initViews wires the close and check buttons.
 * onDestroy shows the overlay and starts a refreshHandler loop that queries both sets every 500 ms
 * and updates the check button. onPause stops the loop and cancels any running check. Raw readings
 * are divided by 100 for display, along with vector lengths for each sensor.
 */
package app.control.panels;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.dialog.ImuCheckingDialog;
import app.dialog.ImuResultDialog;
import app.flow.CloseableCallback;
import app.flow.GroupedControlView;
import app.model3.AckGetIMUInfo;

import com.briritor.app.x8s21.R;

/**
 * 传感器面板
 */
public class SensorCheckPanel extends GroupedControlView {


    //关闭按钮
    private ImageView closeButton;

    //IMU方向
    private TextView gyroXText, gyroYText, gyroZText;//陀螺仪1号
    private TextView accelXText, accelYText, accelZText;//加速计器1号
    private TextView magxXText1, magxYText1, magxZText1;//罗盘/磁力计1号

    private TextView gyro2XText, gyro2YText, gyro2ZText;//陀螺仪2号
    private TextView accel2XText, accel2YText, accel2ZText;//加速计器2号

    private TextView gyroModeText, accelModeText, magxModeText;//模长
    private TextView gyro2ModeText, accel2ModeText;//模长

    /**
     * Null until setController; refreshSensorData and the check button do nothing while it is
     * null.
     */
    private ControlCommands controller;
    /**
     * Must be set before the close button is pressed, because its handler calls onSecondary
     * without a check.
     */
    private CloseableCallback callback;
    /**
     * Replaced by a new ImuChecker on each press of the check button; onPause cancels only the
     * latest one.
     */
    private ImuChecker imuCheckHelper;
    private boolean isConnected;
    /**
     * Recomputed on every poll tick; true only while the drone is connected and canChangeSettings
     * allows it.
     */
    private boolean canCheck;
    private Button imuCheckButton;
    private ImuCheckingDialog progressDialog;
    private ImuResultDialog imuResultDialog;

    public SensorCheckPanel(View root) {
        super(root);
    }

    /**
     * Connects checker events to the UI: onStart opens a new progress dialog, and onResult passes
     * to showImuCheckResult, which also closes that dialog.
     */
    ImuChecker.ImuCheckListener imuCheckListener = new ImuChecker.ImuCheckListener() {
        @Override
        public void onStart() {
            progressDialog = new ImuCheckingDialog(overlayView.getContext());
            progressDialog.show();
        }

        @Override
        public void onProgress() {

        }

        @Override
        public void onResult(int state, String error) {
            showImuCheckResult(state, error);
        }
    };

    /**
     * Each message refreshes the readings and the button state, then reposts message 0 for 500 ms
     * later, so the loop runs until onPause removes message 0.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshSensorData();

            isConnected = DroneManager.getInstance().getConnectState().isConnectDrone();
            // For example, connected but canChangeSettings false gives a disabled button at 0.4
            // alpha.
            canCheck = isConnected && DroneManager.getInstance().getFlightInfo().canChangeSettings();
            imuCheckButton.setEnabled(canCheck);
            imuCheckButton.setAlpha(canCheck ? (float)1.0 : (float)0.4);
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    private void refreshSensorData(){
        // When disconnected, every reading shows N/A and nothing is queried. When connected but
        // without a controller, the last values stay on screen.
        if(!DroneManager.getInstance().getConnectState().isConnectDrone()){
            showNoData();
            return;
        }
        if(controller == null){
            return;
        }
        // Set 1 is requested with argument 1 and set 2 with argument 2; each reply updates only
        // its own fields. Only the payload is checked, not the result status, and a null payload
        // leaves that set unchanged.
        controller.queryCamera(1, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                AckGetIMUInfo imuInfo = (AckGetIMUInfo) payload;
                if(imuInfo == null){
                    return;
                }
                gyroXText.setText(String.valueOf(imuInfo.getGyroX()/100f));
                gyroYText.setText(String.valueOf(imuInfo.getGyroY()/100f));
                gyroZText.setText(String.valueOf(imuInfo.getGyroZ()/100f));

                accelXText.setText(String.valueOf(imuInfo.getAccelX()/100f));
                accelYText.setText(String.valueOf(imuInfo.getAccelY()/100f));
                accelZText.setText(String.valueOf(imuInfo.getAccelZ()/100f));

                magxXText1.setText(String.valueOf(imuInfo.getMagX()/100f));
                magxYText1.setText(String.valueOf(imuInfo.getMagY()/100f));
                magxZText1.setText(String.valueOf(imuInfo.getMagZ()/100f));


                // Magnitude of the raw vector, truncated to an int before scaling: raw axes of
                // 300, 400 and 0 give 500, shown as 5.0.
                int gyroMode = (int)Math.sqrt(Math.pow(imuInfo.getGyroY(), 2.0) + Math.pow(imuInfo.getGyroX(), 2.0) + Math.pow(imuInfo.getGyroZ(), 2.0));
                int acceMode = (int)Math.sqrt(Math.pow(imuInfo.getAccelX(), 2.0) + Math.pow(imuInfo.getAccelY(), 2.0) + Math.pow(imuInfo.getAccelZ(), 2.0));
                int magMode = (int)Math.sqrt(Math.pow(imuInfo.getMagX(), 2.0) + Math.pow(imuInfo.getMagY(), 2.0) + Math.pow(imuInfo.getMagZ(), 2.0));

                gyroModeText.setText(String.valueOf(gyroMode/100f));
                accelModeText.setText(String.valueOf(acceMode/100f));
                magxModeText.setText(String.valueOf(magMode/100f));
            }
        });
        // Set 2 has no magnetometer fields, so only gyro and accelerometer values and their
        // magnitudes are shown.
        controller.queryCamera(2, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object payload) {
                AckGetIMUInfo imuInfo = (AckGetIMUInfo) payload;
                if(imuInfo == null){
                    return;
                }
                gyro2XText.setText(String.valueOf(imuInfo.getGyroX()/100f));
                gyro2YText.setText(String.valueOf(imuInfo.getGyroY()/100f));
                gyro2ZText.setText(String.valueOf(imuInfo.getGyroZ()/100f));
                accel2XText.setText(String.valueOf(imuInfo.getAccelX()/100f));
                accel2YText.setText(String.valueOf(imuInfo.getAccelY()/100f));
                accel2ZText.setText(String.valueOf(imuInfo.getAccelZ()/100f));

                int gyroMode = (int)Math.sqrt(Math.pow(imuInfo.getGyroY(), 2.0) + Math.pow(imuInfo.getGyroX(), 2.0) + Math.pow(imuInfo.getGyroZ(), 2.0));
                int acceMode = (int)Math.sqrt(Math.pow(imuInfo.getAccelX(), 2.0) + Math.pow(imuInfo.getAccelY(), 2.0) + Math.pow(imuInfo.getAccelZ(), 2.0));
                gyro2ModeText.setText(String.valueOf(gyroMode/100f));
                accel2ModeText.setText(String.valueOf(acceMode/100f));
            }
        });
    }

    @Override
    public void initViews() {//设置主页关闭监听
        // Closing hides the overlay, notifies the callback and runs onPause, which stops polling
        // and cancels any check.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayView.setVisibility(View.GONE);
                callback.onSecondary();
                onPause();
            }
        });

        // Each press builds a new checker and starts with its confirm dialog; without a controller
        // the press is ignored.
        imuCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controller == null){
                    return;
                }
                imuCheckHelper = new ImuChecker(rootView.getContext(), controller, imuCheckListener);
                imuCheckHelper.showConfirmDialog();
            }
        });

    }

    /**
     * 没有获取到飞机无人机数据
     */
    public void showNoData() {
        // Literal N/A placeholders for all twenty readings of both sets.
        gyroXText.setText("N/A");
        gyroYText.setText("N/A");
        gyroZText.setText("N/A");

        accelXText.setText("N/A");
        accelYText.setText("N/A");
        accelZText.setText("N/A");

        magxXText1.setText("N/A");
        magxYText1.setText("N/A");
        magxZText1.setText("N/A");

        gyroModeText.setText("N/A");
        accelModeText.setText("N/A");
        magxModeText.setText("N/A");

        gyro2XText.setText("N/A");
        gyro2YText.setText("N/A");
        gyro2ZText.setText("N/A");
        accel2XText.setText("N/A");
        accel2YText.setText("N/A");
        accel2ZText.setText("N/A");

        gyro2ModeText.setText("N/A");
        accel2ModeText.setText("N/A");
    }

    public void showImuCheckResult(int state, String message){
        // The progress dialog is closed first, whatever the state.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // State 0 shows the error text with the alternative title, 1 shows the normal text, and 2
        // shows the abnormal text plus the checker's message. Any other state shows nothing once
        // the progress dialog closes. Each case builds a new result dialog whose confirm button
        // only dismisses it.
        switch (state){
            case 0:
            {
                imuResultDialog = new ImuResultDialog(overlayView.getContext(), getStringById(R.string.x8_fc_item_dialog_title_two),
                        null, getStringById(R.string.x8_fc_item_imu_err), true, new ImuResultDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if(imuResultDialog != null && imuResultDialog.isShowing()){
                            imuResultDialog.dismiss();
                        }
                    }
                });
                imuResultDialog.show();
                break;

            }
            case 1:
            {
                imuResultDialog = new ImuResultDialog(overlayView.getContext(), getStringById(R.string.x8_fc_item_dialog_title),
                        getStringById(R.string.x8_fc_item_imu_normal), null, false, new ImuResultDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if(imuResultDialog != null && imuResultDialog.isShowing()){
                            imuResultDialog.dismiss();
                        }
                    }
                });
                imuResultDialog.show();
                break;
            }
            case 2:
            {
                imuResultDialog = new ImuResultDialog(overlayView.getContext(), getStringById(R.string.x8_fc_item_dialog_title),
                        getStringById(R.string.x8_fc_item_imu_abnormal), message, false, new ImuResultDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if(imuResultDialog != null && imuResultDialog.isShowing()){
                            imuResultDialog.dismiss();
                        }
                    }
                });
                imuResultDialog.show();
                break;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing message 0 breaks the 500 ms repost loop; the next onDestroy starts it again.
        if(refreshHandler != null){
            refreshHandler.removeMessages(0);
        }
        if(imuCheckHelper != null){
            imuCheckHelper.cancelCheck();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Shows the overlay and starts polling after 10 ms; the first tick then schedules all the
        // rest.
        overlayView.setVisibility(View.VISIBLE);

        refreshHandler.sendEmptyMessageDelayed(0, 10);
    }

    @Override
    public void bindView(View root) {
        // Every sensor view is looked up inside this overlay layout, which also becomes
        // overlayView for showing and hiding.
        overlayView = root.findViewById(R.id.x8_rl_main_mdify_sensor_layout);
        closeButton = (ImageView) overlayView.findViewById(R.id.btn_return);

        gyroXText = (android.widget.TextView) overlayView.findViewById(R.id.gyro_x);
        gyroYText = (android.widget.TextView) overlayView.findViewById(R.id.gyro_y);
        gyroZText = (android.widget.TextView) overlayView.findViewById(R.id.gyro_z);

        accelXText = (android.widget.TextView) overlayView.findViewById(R.id.accel_x);
        accelYText = (android.widget.TextView) overlayView.findViewById(R.id.accel_y);
        accelZText = (android.widget.TextView) overlayView.findViewById(R.id.accel_z);

        magxXText1 = (android.widget.TextView) overlayView.findViewById(R.id.magx_x);
        magxYText1 = (android.widget.TextView) overlayView.findViewById(R.id.magx_y);
        magxZText1 = (android.widget.TextView) overlayView.findViewById(R.id.magx_z);

        gyroModeText = (android.widget.TextView) overlayView.findViewById(R.id.gyro_mode);
        accelModeText = (android.widget.TextView) overlayView.findViewById(R.id.accel_mode);
        magxModeText = (android.widget.TextView) overlayView.findViewById(R.id.magx_mode);
        gyro2XText = (android.widget.TextView) overlayView.findViewById(R.id.gyro2_x);
        gyro2YText = (android.widget.TextView) overlayView.findViewById(R.id.gyro2_y);
        gyro2ZText = (android.widget.TextView) overlayView.findViewById(R.id.gyro2_z);
        accel2XText = (android.widget.TextView) overlayView.findViewById(R.id.accel2_x);
        accel2YText = (android.widget.TextView) overlayView.findViewById(R.id.accel2_y);
        accel2ZText = (android.widget.TextView) overlayView.findViewById(R.id.accel2_z);
        gyro2ModeText = (android.widget.TextView) overlayView.findViewById(R.id.gyro2_mode);
        accel2ModeText = (android.widget.TextView) overlayView.findViewById(R.id.accel2_mode);
        imuCheckButton = (Button)overlayView.findViewById(R.id.btn_imu_check);
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    public void setCallback(CloseableCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }
}
