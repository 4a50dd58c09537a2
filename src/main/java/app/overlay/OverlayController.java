/*
 * Drives a gimbal tuning panel with pitch, roll and yaw fields. It fetches and saves parameters,
 * and it steps each angle by 0.004 through one device facade. It also raises a timeout alarm: the
 * seconds turn red, a message shows and a beep plays. The alarm depends on how long a condition
 * has held. setHeartbeat and setSignalQuality share one 10 s window, kept in timerReady and
 * lastCheckTime. setSignalQuality also uses the countdown stored by the last heartbeat.
 * setActivity must come before any alarm or clear, and setAircraftState supplies the listener for
 * calibrate and save.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.aircraft.DroneManager;
import app.flow.AircraftState;
import app.midaro.mission.DeviceControlFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.locale.AppConfig;
import app.model3.AckAttitude;
import app.model3.AckGetSignalQuality;
import app.model3.AutoFcHeart;
import app.util.NumberFormatter;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.GimbalAdjustRelayout;
import com.briritor.widget.X8ToastUtil;

/**
 * 云台调参面板
 * 
 */
public class OverlayController {
    /**
     * Every get and set command from this panel goes through this facade.
     */
    DeviceControlFacade gimbalController = new DeviceControlFacade();
    GimbalAdjustRelayout pitchItem, rollItem, yawItem;
    Button btnCalibrate, btnGet, btnSave;
    private TextView satelliteText;
    private TextView timeoutText;
    /**
     * Start of the current 10 s window, in wall-clock milliseconds.
     */
    private long lastCheckTime;
    /**
     * Heartbeat startup time divided by 10, shown as seconds and compared with 90.
     */
    private int countdownSeconds;
    private boolean satelliteTimedOut = false;
    private BeepPlayer beepPlayer;
    /**
     * True when the next qualifying message should start a new window.
     */
    private boolean timerReady = true;
    private boolean gimbalTimedOut = false;
    private Activity activity;
    Context context;
    /**
     * Selects which update method runs the window check and which timeout text shows. Nothing in
     * this class changes it from false.
     */
    private boolean satelliteMode = false;

    /**
     * Notified after a calibrate click and after a successful save. It may be null, so each use is
     * checked.
     */
    AircraftState listener;

    public OverlayController(View root) {
        btnGet = (Button) root.findViewById(R.id.btn_get);
        btnSave = (Button) root.findViewById(R.id.btn_save);
        pitchItem = (GimbalAdjustRelayout) root.findViewById(R.id.rl_pitch);
        // Each GimbalAdjustRelayout row gets its axis label here; its value field and +/- buttons
        // are wired in setupClickListeners.
        pitchItem.getTvGimbalModel().setText("Pitch");
        rollItem = (GimbalAdjustRelayout) root.findViewById(R.id.rl_roll);
        rollItem.getTvGimbalModel().setText("Roll");
        yawItem = (GimbalAdjustRelayout) root.findViewById(R.id.rl_yaw);
        yawItem.getTvGimbalModel().setText("Yaw");
        context = root.getContext();
        btnCalibrate = (Button) root.findViewById(R.id.btn_calibrate);

        satelliteText = root.findViewById(R.id.tv_satellite_number);
        timeoutText = root.findViewById(R.id.tv_timeout);

        // The text is chosen once, so the value of satelliteMode at construction decides the
        // message.
        if (satelliteMode) {
            timeoutText.setText("卫星星数检测已超时");
        } else {
            timeoutText.setText("GPS检测已超时");
        }

        // Hides the calibration row when the config reports no support, so btnCalibrate cannot be
        // reached.
        if (!AppConfig.isGimbalCalibrationSupported()){
            root.findViewById(R.id.rl_gc_calibrate).setVisibility(View.GONE);
        }

        setupClickListeners();

    }

    private void setupClickListeners() {
        // Calibrate sends no command here; it only notifies the listener.
        btnCalibrate.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGimbalClick();
            }
        });

        btnSave.setOnClickListener(
                v -> {
                    // The first argument picks the parameter: 1 with value 0 for save, and 2, 4
                    // and 8 for the pitch, roll and yaw steps below.
                    gimbalController.setGimbalParam(1, 0, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object model) {
                            if (result.getSuccess()) {
                                X8ToastUtil.showToast(context, "保存云台参数成功", 0);
                                if (listener != null) {
                                    listener.onGimbalClick();
                                }
                            } else {
                                X8ToastUtil.showToast(context, "保存云台参数失败", 0);
                            }

                        }

                    });
                }
        );
        btnGet.setOnClickListener(v -> {
            // A failed result shows nothing. A success without a model shows the failure toast.
            gimbalController.getGimbalParams(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object model) {
                    if (result.getSuccess()) {
                        AckAttitude attitude = (AckAttitude) model;
                        if (attitude != null) {
                            // Values are shown with 4 decimal places. The step buttons parse this
                            // same text.
                            pitchItem.getEtxValue().setText(NumberFormatter.formatValue(attitude.getPitchAngle(), 4));
                            rollItem.getEtxValue().setText(NumberFormatter.formatValue(attitude.getRollAngle(), 4));
                            yawItem.getEtxValue().setText(NumberFormatter.formatValue(attitude.getYawAngle(), 4));
                        } else {
                            X8ToastUtil.showToast(context, "获取云台参数失败", 0);
                        }
                    }
                }
            });

        });

        pitchItem.getBtnAdd().setOnClickListener(
                v -> {
                    // Steps by 0.004 from the current text. Text that is not a number gets
                    // nothing sent. The field is rewritten only on success, so it keeps
                    // the last value the device accepted. For example, 1.2500 becomes 1.2540.
                    float value;
                    try {
                        value = (float) (Float.valueOf(pitchItem.getEtxValue().getText().toString()) + 0.004);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    gimbalController.setGimbalParam(2, value, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object model) {
                            if (result.getSuccess()) {
                                pitchItem.getEtxValue().setText(NumberFormatter.formatValue(value, 4));
                            } else {
                                X8ToastUtil.showToast(context, "设置云台参数失败", 0);
                            }

                        }

                    });

                }
        );

        // Same as the add button but subtracts 0.004, so 1.2500 becomes 1.2460.
        pitchItem.getBtnSub().setOnClickListener(
                v -> {
                    float value;
                    try {
                        value = (float) (Float.valueOf(pitchItem.getEtxValue().getText().toString()) - 0.004);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Code 2 here matches the pitch add button.
                    gimbalController.setGimbalParam(2, value, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object model) {
                            if (result.getSuccess()) {
                                pitchItem.getEtxValue().setText(NumberFormatter.formatValue(value, 4));
                            } else {
                                X8ToastUtil.showToast(context, "设置云台参数失败", 0);
                            }
                        }

                    });
                }
        );

        // Roll uses code 4, with the same parsing and rewrite-on-success rules as pitch.
        rollItem.getBtnAdd().setOnClickListener(
                v -> {
                    float value;
                    try {
                        value = (float) (Float.valueOf(rollItem.getEtxValue().getText().toString()) + 0.004);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    gimbalController.setGimbalParam(4, value, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object model) {
                            if (result.getSuccess()) {
                                rollItem.getEtxValue().setText(NumberFormatter.formatValue(value, 4));
                            } else {
                                X8ToastUtil.showToast(context, "设置云台参数失败", 0);
                            }
                        }

                    });
                }
        );

        rollItem.getBtnSub().setOnClickListener(
                v -> {
                    float value;
                    try {
                        value = (float) (Float.valueOf(rollItem.getEtxValue().getText().toString()) - 0.004);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    gimbalController.setGimbalParam(4, value, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object model) {
                            if (result.getSuccess()) {
                                rollItem.getEtxValue().setText(NumberFormatter.formatValue(value, 4));
                            } else {
                                X8ToastUtil.showToast(context, "设置云台参数失败", 0);
                            }
                        }

                    });
                }
        );

        // Yaw uses code 8, with the same parsing and rewrite-on-success rules as pitch.
        yawItem.getBtnAdd().setOnClickListener(
                v -> {
                    float value;
                    try {
                        value = (float) (Float.valueOf(yawItem.getEtxValue().getText().toString()) + 0.004);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    gimbalController.setGimbalParam(8, value, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object model) {
                            if (result.getSuccess()) {
                                yawItem.getEtxValue().setText(NumberFormatter.formatValue(value, 4));
                            } else {
                                X8ToastUtil.showToast(context, "设置云台参数失败", 0);
                            }
                        }

                    });
                }
        );

        yawItem.getBtnSub().setOnClickListener(
                v -> {
                    float value;
                    try {
                        value = (float) (Float.valueOf(yawItem.getEtxValue().getText().toString()) - 0.004);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    gimbalController.setGimbalParam(8, value, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object model) {
                            if (result.getSuccess()) {
                                yawItem.getEtxValue().setText(NumberFormatter.formatValue(value, 4));
                            } else {
                                X8ToastUtil.showToast(context, "设置云台参数失败", 0);
                            }
                        }

                    });
                }
        );
    }

    /**
     * 更新云台卫星状态
     */
    public void setHeartbeat(AutoFcHeart val) {
        // Integer division truncates; for example, a startup time of 959 gives 95, shown as "95
        // s".
        countdownSeconds = val.getStartUpTime() / 10;
        if (satelliteText != null) {
            satelliteText.setText(countdownSeconds + " s");
        }
        // In satellite mode only the label is updated; setSignalQuality runs the window check
        // instead.
        if (satelliteMode) return;
        // While the remote mode reads 2, the first such heartbeat starts a window. A heartbeat
        // more than 10 s later sets the flag and starts a new window. Any other mode restarts the
        // window, so for example heartbeats at 0 s and 10.5 s in mode 2 set the flag.
        if (DroneManager.getInstance().getRemoteState().getMode() == 2) {
            if (timerReady) {
                lastCheckTime = System.currentTimeMillis();
                timerReady = false;
            }
            if (System.currentTimeMillis() - lastCheckTime > 10 * 1000) {
                gimbalTimedOut = true;
                timerReady = true;
                lastCheckTime = System.currentTimeMillis();
            }
        } else {
            timerReady = true;
            lastCheckTime = System.currentTimeMillis();
        }
        // Above 90 s, and once gimbalTimedOut is set, the seconds turn opaque red, the timeout
        // text appears and the beep plays. setActivity must be called first, because beepPlayer is
        // created there.
        if (countdownSeconds > 90) {
            if (gimbalTimedOut) {
                gimbalTimedOut = false;
                // Nothing in this class turns the text back or hides timeoutText again.
                satelliteText.setTextColor(0xffff0000);
                timeoutText.setVisibility(View.VISIBLE);
                beepPlayer.play();
            }
        }
    }

    /**
     * Each call builds a new BeepPlayer for the given activity.
     */
    public void setActivity(Activity content) {
        this.activity = content;
        beepPlayer = new BeepPlayer(activity);
    }

    /**
     * 更新卫星状态
     */
    public void setSignalQuality(AckGetSignalQuality val) {
        // Runs only in satellite mode. A level above 12 held for more than 10 s sets
        // satelliteTimedOut. Level 12 or below restarts the window shared with setHeartbeat.
        if (!satelliteMode) return;
        if (val.getLevel() > 12) {
            if (timerReady) {
                lastCheckTime = System.currentTimeMillis();
                timerReady = false;
            }
            if (System.currentTimeMillis() - lastCheckTime > 10 * 1000) {
                satelliteTimedOut = true;
                timerReady = true;
                lastCheckTime = System.currentTimeMillis();
            }
        } else {
            timerReady = true;
            lastCheckTime = System.currentTimeMillis();
        }

        // Uses the countdown from the last setHeartbeat call, since this message carries none.
        if (countdownSeconds > 90) {
            if (satelliteTimedOut) {
                satelliteTimedOut = false;
                satelliteText.setTextColor(0xffff0000);
                timeoutText.setVisibility(View.VISIBLE);
                beepPlayer.play();
            }
        }
    }

    /**
     * beepPlayer exists only after setActivity, so this call needs setActivity to have run.
     */
    public void clear() {
        beepPlayer.release();
    }

    public void setAircraftState(AircraftState listener) {
        this.listener = listener;
    }
}
