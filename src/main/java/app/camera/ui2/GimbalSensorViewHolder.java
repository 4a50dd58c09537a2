/*
 * Shows live gimbal sensor readings in a grid of 24 text cells: six rows (gyro, linear
 * acceleration, gyro variance and three motors), each with X, Y, Z and K cells. onReset makes the
 * panel visible and starts a Handler loop that calls refreshSensorData every 500 ms. Each pass
 * asks the DeviceControlFacade for gimbal sensor info and writes the reply into the cells, or
 * writes N/A when the drone is disconnected or the request fails. hide, which the return button
 * also reaches, removes pending messages and so ends the loop. bindView must run before any
 * refresh, because every cell is looked up there.
 */
package app.camera.ui2;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.aircraft.DroneManager;
import app.base2.ChildrenToggleView;
import app.base2.DialogListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetGimbalSensorInfo;

//云台传感器数据
public class GimbalSensorViewHolder extends ChildrenToggleView {

    /**
     * Source of the gimbal sensor requests; while it is null, refreshSensorData leaves the cells
     * untouched on a connected drone.
     */
    private DeviceControlFacade telemetryProvider;
    private ControlCommands controller;
    private ImageView returnButton;

    /**
     * Receives onCancel when the return button closes the panel.
     */
    private DialogListener closeListener;
    private TextView gyroX;
    private TextView gyroY;
    private TextView gyroZ;
    // 线加速
    private TextView accelerationX;
    private TextView accelerationY;
    private TextView accelerationZ;
    // 电机1
    private TextView electricMachinery1X;
    private TextView electricMachinery1Y;
    private TextView electricMachinery1Z;
    // 电机2
    private TextView electricMachinery2X;
    private TextView electricMachinery2Y;
    private TextView electricMachinery2Z;
    // 电机3
    private TextView electricMachinery3X;
    private TextView electricMachinery3Y;
    private TextView electricMachinery3Z;


    private TextView gyroVarianceX;//陀螺仪方差
    private TextView gyroVarianceY;//陀螺仪方差
    private TextView gyroVarianceZ;//陀螺仪方差

    /**
     * K column of each row; what it shows differs by row, as set in refreshSensorData.
     */
    private TextView gyroK;
    private TextView accelerationK;
    private TextView gyroVarianceK;
    private TextView electricMachinery1K;
    private TextView electricMachinery2K;
    private TextView electricMachinery3K;


    public GimbalSensorViewHolder(View rootView) {
        super(rootView);
    }

    // 刷新传感器数据
    private void refreshSensorData() {
        // When the drone is not connected, every cell shows N/A and no request is sent.
        if (!DroneManager.getInstance().getConnectState().isConnectDrone()) {
            showNoData();
        } else {
            // Connected but with no provider set: nothing is sent and the cells keep their current
            // text.
            if (null != telemetryProvider) {
                telemetryProvider.getGimbalSensorInfo(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        // A failed request blanks the cells to N/A, while a successful one with
                        // null data returns early and leaves the previous values on screen.
                        if (!result.success) {
                            showNoData();
                        } else {
                            if (data == null) {
                                return;
                            }
                            AckGetGimbalSensorInfo responseData = ((AckGetGimbalSensorInfo) data);
                            // 陀螺仪
                            gyroX.setText(String.valueOf(responseData.getGyroX()));
                            gyroY.setText(String.valueOf(responseData.getGyroY()));
                            gyroZ.setText(String.valueOf(responseData.getGyroZ()));
                            // The gyro K cell shows the vector length of the three gyro values,
                            // truncated to int: X=3, Y=4, Z=12 gives sqrt(9+16+144)=13, and
                            // X=Y=Z=1 gives sqrt(3)≈1.73, shown as 1.
                            int gK = (int) Math.sqrt((Math.pow(responseData.getGyroY(), 2) + Math.pow(responseData.getGyroX(), 2) + Math.pow(responseData.getGyroZ(), 2)));
                            gyroK.setText(String.valueOf(gK));

                            //线加速
                            accelerationX.setText(String.valueOf(responseData.getAccelerationX()));
                            accelerationY.setText(String.valueOf(responseData.getAccelerationY()));
                            accelerationZ.setText(String.valueOf(responseData.getAccelerationZ()));
                            // The acceleration K cell shows getReserved() from the reply, not a
                            // computed value.
                            accelerationK.setText(String.valueOf(responseData.getReserved()));

                            //陀螺仪方差
                            gyroVarianceX.setText(String.valueOf(responseData.getGyroVarianceX()));
                            gyroVarianceY.setText(String.valueOf(responseData.getGyroVarianceY()));
                            gyroVarianceZ.setText(String.valueOf(responseData.getGyroVarianceZ()));
                            // The variance K cell shows getTemp() from the reply.
                            gyroVarianceK.setText(String.valueOf(responseData.getTemp()));


                            // 电机
                            electricMachinery1X.setText(String.valueOf(responseData.getMotor1IU()));
                            electricMachinery1Y.setText(String.valueOf(responseData.getMotor1IV()));
                            electricMachinery1Z.setText(String.valueOf(responseData.getMotor1HallX()));
                            electricMachinery1K.setText(String.valueOf(responseData.getMotor1HallY()));

                            electricMachinery2X.setText(String.valueOf(responseData.getMotor2IU()));
                            electricMachinery2Y.setText(String.valueOf(responseData.getMotor2IV()));
                            electricMachinery2Z.setText(String.valueOf(responseData.getMotor2HallX()));
                            electricMachinery2K.setText(String.valueOf(responseData.getMotor2HallY()));

                            electricMachinery3X.setText(String.valueOf(responseData.getMotor3IU()));
                            electricMachinery3Y.setText(String.valueOf(responseData.getMotor3IV()));
                            electricMachinery3Z.setText(String.valueOf(responseData.getMotor3HallX()));
                            electricMachinery3K.setText(String.valueOf(responseData.getMotor3HallY()));
                        }
                    }
                });
            }
        }

    }

    // 显示没有数据
    public void showNoData() {
        // 陀螺仪
        gyroX.setText("N/A");
        gyroY.setText("N/A");
        gyroZ.setText("N/A");
        // Every one of the 24 cells, K cells included, is reset, so no reading from an earlier
        // pass stays on screen after a disconnect or failure.
        gyroK.setText("N/A");

        // 线加速
        accelerationX.setText("N/A");
        accelerationY.setText("N/A");
        accelerationZ.setText("N/A");
        accelerationK.setText("N/A");


        //陀螺仪方差
        gyroVarianceX.setText("N/A");
        gyroVarianceY.setText("N/A");
        gyroVarianceZ.setText("N/A");
        gyroVarianceK.setText("N/A");

        // 电机1
        electricMachinery1X.setText("N/A");
        electricMachinery1Y.setText("N/A");
        electricMachinery1Z.setText("N/A");
        electricMachinery1K.setText("N/A");

        // 电机2
        electricMachinery2X.setText("N/A");
        electricMachinery2Y.setText("N/A");
        electricMachinery2Z.setText("N/A");
        electricMachinery2K.setText("N/A");


        // 电机3
        electricMachinery3X.setText("N/A");
        electricMachinery3Y.setText("N/A");
        electricMachinery3Z.setText("N/A");

        electricMachinery3K.setText("N/A");

    }


    @Override
    public void hide() {
        // The parent hide runs first. Removing every pending what=0 message then stops the 500 ms
        // polling loop until onReset posts again.
        super.hide();
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this holder, and its messages run on that thread.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message refreshes once and then posts the next one, so one posted message keeps
            // one chain alive; calling onReset again before hide would start a second chain beside
            // it.
            refreshSensorData();
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onReset() {
        super.onReset();
        // The panel becomes visible before polling starts, and the first refresh fires after 10 ms
        // instead of waiting a full 500 ms period.
        this.contentView.setVisibility(View.VISIBLE);
        refreshHandler.sendEmptyMessageDelayed(0, 10);
    }


    @Override
    public void bindView(View rootView) {
        // contentView is found inside the existing root rather than inflated, so the root's layout
        // must already contain this id.
        contentView = rootView.findViewById(R.id.x8_rl_main_mdify_gimbal_sensor_layout);
        returnButton = (ImageView) contentView.findViewById(R.id.btn_return);
        // 陀螺仪
        gyroX = (TextView) contentView.findViewById(R.id.gimbal_gyro_x);
        gyroY = (TextView) contentView.findViewById(R.id.gimbal_gyro_y);
        gyroZ = (TextView) contentView.findViewById(R.id.gimbal_gyro_z);

        gyroK = (TextView) contentView.findViewById(R.id.gimbal_gyro_k);


        // 线加速
        accelerationX = (TextView) contentView.findViewById(R.id.gimbal_acceleration_x);
        accelerationY = (TextView) contentView.findViewById(R.id.gimbal_acceleration_y);
        accelerationZ = (TextView) contentView.findViewById(R.id.gimbal_acceleration_z);

        accelerationK = (TextView) contentView.findViewById(R.id.gimbal_acceleration_k);

        //陀螺仪方差
        gyroVarianceX = (TextView) contentView.findViewById(R.id.gimbal_gyro_variance_x);
        gyroVarianceY = (TextView) contentView.findViewById(R.id.gimbal_gyro_variance_y);
        gyroVarianceZ = (TextView) contentView.findViewById(R.id.gimbal_gyro_variance_z);

        gyroVarianceK = (TextView) contentView.findViewById(R.id.gimbal_gyro_variance_k);


        // 电机1
        electricMachinery1X = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery1_x);
        electricMachinery1Y = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery1_y);
        electricMachinery1Z = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery1_z);

        electricMachinery1K = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery1_k);

        // 电机2
        electricMachinery2X = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery2_x);
        electricMachinery2Y = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery2_y);
        electricMachinery2Z = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery2_z);

        electricMachinery2K = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery2_k);

        // 电机3
        electricMachinery3X = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery3_x);
        electricMachinery3Y = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery3_y);
        electricMachinery3Z = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery3_z);

        electricMachinery3K = (TextView) contentView.findViewById(R.id.gimbal_electric_machinery3_k);

    }

    @Override
    public void initViews() {
        // The return button hides the layout, calls onCancel on closeListener and then calls hide
        // to stop polling; setCloseListener must have been called before the button is pressed.
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param) {
                contentView.setVisibility(View.GONE);
                closeListener.onCancel();
                hide();
            }
        });
    }


    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    public void setCloseListener(DialogListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Must be set before polling starts for any request to go out.
     */
    public void setDataProvider(DeviceControlFacade telemetryProvider) {
        this.telemetryProvider = telemetryProvider;
    }
}
