/*
 * Shows a gimbal sensor readout page and refreshes it twice a second while it is open. onDestroy
 * makes the overlay visible and posts the first poll after 10 ms. Each handled message calls
 * refreshSensorData and queues the next poll 500 ms later, until closeUi removes pending messages.
 * Each poll shows N/A in every field when no drone is connected or the query fails; otherwise it
 * writes twenty-four values from AckGetGimbalSensorInfo into a four-column grid. The back button
 * hides the overlay, notifies the navigator and stops polling.
 */
package app.control.panels;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.aircraft.DroneManager;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.flow.CloseableCallback;
import app.flow.GroupedControlView;
import app.model3.AckGetGimbalSensorInfo;

public class GimbalSensorPage extends GroupedControlView {

    /**
     * Told about the back press through onSecondary. It must be set before the back button is
     * clicked.
     */
    private CloseableCallback navigator;
    private ControlCommands commandSender;
    /**
     * Source of the sensor readings. While it is null, a connected poll sends no query and the
     * grid keeps its previous text.
     */
    private DeviceControlFacade sensorManager;

    private ImageView backButton;

    /**
     * Each sensor group fills a row of X, Y, Z and K views. Which getter feeds each view is
     * decided in refreshSensorData, not by these names.
     */
    private TextView gyroXView;
    private TextView gyroYView;
    private TextView gyroZView;
    private TextView gyroKView;

    private TextView accelerationXView;
    private TextView accelerationYView;
    private TextView accelerationZView;
    private TextView accelerationKView;

    private TextView gyroVarianceXView;
    private TextView gyroVarianceYView;
    private TextView gyroVarianceZView;
    private TextView gyroVarianceKView;

    private TextView electricMachinery1XView;
    private TextView electricMachinery1YView;
    private TextView electricMachinery1ZView;
    private TextView electricMachinery1KView;
    private TextView electricMachinery2XView;
    private TextView electricMachinery2YView;
    private TextView electricMachinery2ZView;
    private TextView electricMachinery2KView;

    private TextView electricMachinery3XView;
    private TextView electricMachinery3YView;
    private TextView electricMachinery3ZView;
    private TextView electricMachinery3KView;

    // Polls the gimbal sensor data every 500 ms while the page is shown
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshSensorData();
            // Reposting from inside handleMessage keeps the loop going. removeMessages(0) in
            // closeUi is the only stop, so each extra sendEmptyMessage while the loop runs starts
            // another chain of polls.
            handler.sendEmptyMessageDelayed(0,500);
        }
    };

    public GimbalSensorPage(View mView) {
        super(mView);
    }

    /**
     * Checks the connection first so that no query is sent while the drone is disconnected.
     */
    private void refreshSensorData() {
        if (!DroneManager.getInstance().getConnectState().isConnectDrone()) {
            showPlaceholders();
            return;
        }
        if (this.sensorManager != null) {
            this.sensorManager.queryGimbalSensorInfo(( result,data)->{
                // A failed query blanks every field. A successful reply with null data keeps the
                // previous values.
                if (!result.success) {
                    showPlaceholders();
                    return;
                }
                if (data == null) {
                    return;
                }
                // The cast has no type check, so the facade must return an AckGetGimbalSensorInfo
                // here.
                AckGetGimbalSensorInfo gimbalSensorInfo = (AckGetGimbalSensorInfo) data;
                this.gyroXView.setText(String.valueOf(gimbalSensorInfo.getGyroX()));
                this.gyroYView.setText(String.valueOf(gimbalSensorInfo.getGyroY()));
                this.gyroZView.setText(String.valueOf(gimbalSensorInfo.getGyroZ()));
                // Magnitude of the gyro vector
                int kValue = (int) Math.sqrt(Math.pow((double) gimbalSensorInfo.getGyroY(), 2.0d) + Math.pow((double) gimbalSensorInfo.getGyroX(), 2.0d) + Math.pow((double) gimbalSensorInfo.getGyroZ(), 2.0d));
                // The int cast truncates toward zero. For example, gyro (3, 4, 0) gives 5, and (1,
                // 1, 1) gives 1 from 1.73.
                this.gyroKView.setText(String.valueOf(kValue));

                this.accelerationXView.setText(String.valueOf(gimbalSensorInfo.getAccelerationX()));
                this.accelerationYView.setText(String.valueOf(gimbalSensorInfo.getAccelerationY()));
                this.accelerationZView.setText(String.valueOf(gimbalSensorInfo.getAccelerationZ()));
                // The fourth acceleration column shows the temperature reading, not a computed
                // value.
                this.accelerationKView.setText(String.valueOf(gimbalSensorInfo.getTemp()));

                this.gyroVarianceXView.setText(String.valueOf(gimbalSensorInfo.getGyroVarianceX()));
                this.gyroVarianceYView.setText(String.valueOf(gimbalSensorInfo.getGyroVarianceY()));
                this.gyroVarianceZView.setText(String.valueOf(gimbalSensorInfo.getGyroVarianceZ()));
                // The fourth variance column shows the reserved field as received.
                this.gyroVarianceKView.setText(String.valueOf(gimbalSensorInfo.getReserved()));

                // In each motor row, X and Y show the two hall readings and Z and K show the IU
                // and IV values; the same pattern repeats for motors 1 to 3.
                this.electricMachinery1XView.setText(String.valueOf(gimbalSensorInfo.getMotor1HallX()));
                this.electricMachinery1YView.setText(String.valueOf(gimbalSensorInfo.getMotor1HallY()));
                this.electricMachinery1ZView.setText(String.valueOf(gimbalSensorInfo.getMotor1IU()));
                this.electricMachinery1KView.setText(String.valueOf(gimbalSensorInfo.getMotor1IV()));

                this.electricMachinery2XView.setText(String.valueOf(gimbalSensorInfo.getMotor2HallX()));
                this.electricMachinery2YView.setText(String.valueOf(gimbalSensorInfo.getMotor2HallY()));
                this.electricMachinery2ZView.setText(String.valueOf(gimbalSensorInfo.getMotor2IU()));
                this.electricMachinery2KView.setText(String.valueOf(gimbalSensorInfo.getMotor2IV()));
                this.electricMachinery3XView.setText(String.valueOf(gimbalSensorInfo.getMotor3HallX()));
                this.electricMachinery3YView.setText(String.valueOf(gimbalSensorInfo.getMotor3HallY()));
                this.electricMachinery3ZView.setText(String.valueOf(gimbalSensorInfo.getMotor3IU()));
                this.electricMachinery3KView.setText(String.valueOf(gimbalSensorInfo.getMotor3IV()));
            });
        }
    }

    /**
     * Sets all twenty-four value views to N/A, used both when disconnected and when a query fails.
     * bindView must have run first.
     */
    public void showPlaceholders() {
        this.gyroXView.setText("N/A");
        this.gyroYView.setText("N/A");
        this.gyroZView.setText("N/A");
        this.gyroKView.setText("N/A");
        this.accelerationXView.setText("N/A");
        this.accelerationYView.setText("N/A");
        this.accelerationZView.setText("N/A");
        this.accelerationKView.setText("N/A");
        this.gyroVarianceXView.setText("N/A");
        this.gyroVarianceYView.setText("N/A");
        this.gyroVarianceZView.setText("N/A");
        this.gyroVarianceKView.setText("N/A");
        this.electricMachinery1XView.setText("N/A");
        this.electricMachinery1YView.setText("N/A");
        this.electricMachinery1ZView.setText("N/A");
        this.electricMachinery1KView.setText("N/A");
        this.electricMachinery2XView.setText("N/A");
        this.electricMachinery2YView.setText("N/A");
        this.electricMachinery2ZView.setText("N/A");
        this.electricMachinery2KView.setText("N/A");
        this.electricMachinery3XView.setText("N/A");
        this.electricMachinery3YView.setText("N/A");
        this.electricMachinery3ZView.setText("N/A");
        this.electricMachinery3KView.setText("N/A");
    }

    @Override
    public void closeUi() {
        super.closeUi();
        if (this.handler != null) {
            this.handler.removeMessages(0);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.overlayView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(0,10);
    }

    @Override
    public void bindView(View mView) {
        overlayView = mView.findViewById(R.id.x8_rl_main_mdify_gimbal_sensor_layout);
        backButton = overlayView.findViewById(R.id.btn_return);

        gyroXView = overlayView.findViewById(R.id.gimbal_gyro_x);
        gyroYView = overlayView.findViewById(R.id.gimbal_gyro_y);
        gyroZView = overlayView.findViewById(R.id.gimbal_gyro_z);
        gyroKView = overlayView.findViewById(R.id.gimbal_gyro_k);
        accelerationXView = overlayView.findViewById(R.id.gimbal_acceleration_x);
        accelerationYView = overlayView.findViewById(R.id.gimbal_acceleration_y);
        accelerationZView = overlayView.findViewById(R.id.gimbal_acceleration_z);
        accelerationKView = overlayView.findViewById(R.id.gimbal_acceleration_k);
        gyroVarianceXView = overlayView.findViewById(R.id.gimbal_gyro_variance_x);
        gyroVarianceYView = overlayView.findViewById(R.id.gimbal_gyro_variance_y);
        gyroVarianceZView = overlayView.findViewById(R.id.gimbal_gyro_variance_z);
        gyroVarianceKView = overlayView.findViewById(R.id.gimbal_gyro_variance_k);
        electricMachinery1XView = overlayView.findViewById(R.id.gimbal_electric_machinery1_x);
        electricMachinery1YView = overlayView.findViewById(R.id.gimbal_electric_machinery1_y);
        electricMachinery1ZView = overlayView.findViewById(R.id.gimbal_electric_machinery1_z);
        electricMachinery1KView = overlayView.findViewById(R.id.gimbal_electric_machinery1_k);
        electricMachinery2XView = overlayView.findViewById(R.id.gimbal_electric_machinery2_x);
        electricMachinery2YView = overlayView.findViewById(R.id.gimbal_electric_machinery2_y);
        electricMachinery2ZView = overlayView.findViewById(R.id.gimbal_electric_machinery2_z);
        electricMachinery2KView = overlayView.findViewById(R.id.gimbal_electric_machinery2_k);
        electricMachinery3XView = overlayView.findViewById(R.id.gimbal_electric_machinery3_x);
        electricMachinery3YView = overlayView.findViewById(R.id.gimbal_electric_machinery3_y);
        electricMachinery3ZView = overlayView.findViewById(R.id.gimbal_electric_machinery3_z);
        electricMachinery3KView = overlayView.findViewById(R.id.gimbal_electric_machinery3_k);

    }

    @Override
    public void initViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GimbalSensorPage.this.overlayView.setVisibility(View.GONE);
                GimbalSensorPage.this.navigator.onSecondary();
                GimbalSensorPage.this.closeUi();
            }
        });
    }

    public void setCommandSender(ControlCommands commandSender) {
        this.commandSender = commandSender;
    }

    public void setNavigator(CloseableCallback navigator) {
        this.navigator = navigator;
    }

    public void setSensorManager(DeviceControlFacade sensorManager) {
        this.sensorManager = sensorManager;
    }
}
