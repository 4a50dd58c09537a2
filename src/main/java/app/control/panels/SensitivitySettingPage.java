/*
 * Shows four flight-control sensitivity seek bars (attitude, brake, yaw trip and yaw sensitivity)
 * and keeps them in step with the aircraft through ControlCommands. bindView must run before any
 * other method, and setController before the user moves a bar or presses reset. Each bar change
 * sends its setter and then, without waiting for the reply, issues the matching read so the bar
 * shows what the aircraft reports. Unlike the expo page, visibility changes enable or disable the
 * controls even while visibleFlag is false, and the reset button is switched with setClickable
 * rather than setEnabled.
 */
package app.control.panels;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.CloseableTripleCallback;
import app.flow.GroupedControlView;
import app.model3.AckGetSensitivity;

public class SensitivitySettingPage extends GroupedControlView implements View.OnClickListener, X8CustomSeekBar.SeekChangedListener {

    private ImageButton resetButton;
    private X8CustomSeekBar yawSensBar;
    private X8CustomSeekBar yawTripBar;
    private X8CustomSeekBar brakeSensBar;
    private X8CustomSeekBar attitudeSensBar;
    private ImageView returnButton;
    private CloseableTripleCallback returnListener;
    private DoubleButtonDialog resetDialog;
    private Context viewContext;
    /**
     * Value that reset sends for every setting and writes to every bar.
     */
    private final int defaultValue = 50;
    private ControlCommands controller;
    private PercentLinearLayout contentLayout;
    /**
     * Set only after loadValues has been called from onVisibilityChanged, and never cleared, so
     * the aircraft is read at most once per instance.
     */
    private boolean loaded = false;

    /**
     * Three reads fill four bars. The queryAttitudeSensitivity reply gives attitude from roll
     * percent and yaw sensitivity from yaw percent. queryBrakeSensitivity gives brake from roll
     * percent, and queryYawTrip gives yaw trip from yaw percent. Failed replies leave the bars
     * unchanged.
     */
    private void loadValues() {
        if (controller != null) {
            controller.queryAttitudeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult r, AckGetSensitivity s) {
                    if (r.getSuccess()) {
                        attitudeSensBar.setProgress(s.getRollPercent());
                        yawSensBar.setProgress(s.getYawPercent());
                    }
                }
            });
            controller.queryBrakeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult r, AckGetSensitivity s) {
                    if (r.getSuccess()) {
                        brakeSensBar.setProgress(s.getRollPercent());
                    }
                }
            });
            controller.queryYawTrip(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult r, AckGetSensitivity s) {
                    if (r.getSuccess()) {
                        yawTripBar.setProgress(s.getYawPercent());
                    }
                }
            });
        }
    }

    public SensitivitySettingPage(View container) {
        super(container);
    }

    @Override
    public void bindView(View container) {
        // attachToRoot is true, so inflate returns the container and contentView refers to it.
        contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.x8s21_main_fc_sensitivity_setting, (ViewGroup) container, true);
        contentLayout = contentView.findViewById(R.id.content_layout);
        returnButton = contentView.findViewById(R.id.img_return);
        resetButton = contentView.findViewById(R.id.btn_reset);
        // The reset button cannot be clicked until onVisibilityChanged(true) runs.
        resetButton.setClickable(false);
        resetButton.setOnClickListener(this);
        attitudeSensBar = contentView.findViewById(R.id.sb_attitude_sens);
        brakeSensBar = contentView.findViewById(R.id.sb_brake_sens);
        yawTripBar = contentView.findViewById(R.id.sb_yaw_trip);
        yawSensBar = contentView.findViewById(R.id.sb_yaw_sens);
        Resources rs = contentView.getContext().getResources();
        // Each bar receives its label and the values 10 and 100.
        attitudeSensBar.setup(rs.getString(R.string.x8_fc_sensitivity_attitude_sens), 10, 100);
        brakeSensBar.setup(rs.getString(R.string.x8_fc_sensitivity_brake_sens), 10, 100);
        yawTripBar.setup(rs.getString(R.string.x8_fc_sensitivity_yaw_trip), 10, 100);
        yawSensBar.setup(rs.getString(R.string.x8_fc_sensitivity_yaw_sens), 10, 100);
        attitudeSensBar.setOnSeekChangedListener(this);
        brakeSensBar.setOnSeekChangedListener(this);
        yawTripBar.setOnSeekChangedListener(this);
        yawSensBar.setOnSeekChangedListener(this);
        viewContext = contentView.getContext();
        initViews();
    }

    public void setReturnListener(CloseableTripleCallback returnListener) {
        this.returnListener = returnListener;
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    @Override
    public void initViews() {
        if (contentView != null) {
            returnButton.setOnClickListener(this);
        }
    }

    @Override
    public void hideView() {
        this.visibleFlag = false;
        contentView.setVisibility(View.GONE);
        disableAll();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The first load needs both visibleFlag and visible. The enable, alpha and clickable
        // changes below run whatever visibleFlag is; for example, false dims the children and
        // reset to 0.6 and blocks reset clicks.
        if (visibleFlag && visible)
            if (!loaded) {
                loadValues();
                loaded = true;
            }
        setChildrenEnabled(visible, contentLayout);
        resetButton.setAlpha(visible ? 1f : 0.6f);
        resetButton.setClickable(visible);
    }

    @Override
    public void onDestroy() {
        // Shows the page again, runs the inherited loadSettings, and reuses onVisibilityChanged
        // with pagesFlag. Because visibleFlag was just set, a true pagesFlag also triggers the
        // one-time load.
        this.visibleFlag = true;
        contentView.setVisibility(View.VISIBLE);
        loadSettings();
        onVisibilityChanged(pagesFlag);
    }

    @Override
    public void onSeekChanged(int viewId, final int progress) {
        if (viewId == R.id.sb_attitude_sens) {
            controller.setAttitudeSensitivity(new ResultCallback2() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    r.getSuccess();
                }
            }, progress, progress);
            controller.queryAttitudeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult r, AckGetSensitivity s) {
                    if (r.getSuccess()) {
                        attitudeSensBar.setProgress(s.getRollPercent());
                        yawSensBar.setProgress(s.getYawPercent());
                    }
                }
            });
        } else if (viewId == R.id.sb_brake_sens) {
            controller.setBrakeSensitivity(new ResultCallback2() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    if (r.getSuccess()) {
                        DroneManager.getInstance().getDroneState().setBrakeSensitivity(progress);
                    }
                }
            }, progress, progress);
            controller.queryBrakeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult r, AckGetSensitivity s) {
                    if (r.getSuccess())
                        brakeSensBar.setProgress(s.getRollPercent());
                }
            });
        } else if (viewId == R.id.sb_yaw_trip) {
            controller.setYawTrip(new ResultCallback2<Object>() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    r.getSuccess();
                }
            }, progress);
            controller.queryYawTrip(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult r, AckGetSensitivity s) {
                    if (r.getSuccess()) {
                        yawTripBar.setProgress(s.getYawPercent());
                    }
                }
            });
        } else if (viewId == R.id.sb_yaw_sens) {
            controller.setYawSensitivity(new ResultCallback2() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    if (r.getSuccess()) {
                        DroneManager.getInstance().getDroneState().setYawSensitivity(progress);
                    }
                }
            }, progress);
            // Yaw sensitivity is refreshed with the attitude query because its value comes from
            // that reply's yaw percent, so the attitude bar is rewritten too.
            controller.queryAttitudeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult r, AckGetSensitivity s) {
                    if (r.getSuccess()) {
                        attitudeSensBar.setProgress(s.getRollPercent());
                        yawSensBar.setProgress(s.getYawPercent());
                    }
                }
            });
        }

    }

    public void disableAll() {
        // Uses setClickable rather than setEnabled on the reset button, to match
        // onVisibilityChanged.
        setChildrenEnabled(false, contentLayout);
        resetButton.setClickable(false);
        resetButton.setAlpha(0.6F);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The page is hidden before the return listener is notified.
        if (id == R.id.img_return) {
            hideView();
            if (returnListener != null) returnListener.onGammaAction();
        } else if (id == R.id.btn_reset) {
            // The dialog is built on the first reset press and reused after that.
            if (resetDialog == null) {
                resetDialog = new DoubleButtonDialog(viewContext, viewContext.getString(R.string.x8_fc_sensitivity_reset_title), viewContext.getString(R.string.x8_fc_sensitivity_reset_content), new DoubleButtonDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        // All four setters are sent back to back. Each success moves only its own
                        // bar to 50, so a partial failure leaves mixed values. Attitude, brake and
                        // yaw trip each write their own settings-log entry; yaw sensitivity
                        // instead updates the cached drone state and writes no log.
                        controller.setAttitudeSensitivity(new ResultCallback2<Object>() {
                            @Override
                            public void onResult(CmdResult r, Object o) {
                                if (r.getSuccess()) {
                                    attitudeSensBar.setProgress(defaultValue);
                                    X8AppSettingLog.setFs(defaultValue,defaultValue,defaultValue,defaultValue);
                                }

                            }
                        }, defaultValue, defaultValue);
                        controller.setBrakeSensitivity(new ResultCallback2<Object>() {
                            @Override
                            public void onResult(CmdResult r, Object o) {
                                if (r.getSuccess()) {
                                    brakeSensBar.setProgress(defaultValue);
                                    // Brake and yaw sensitivity are also cached in the drone
                                    // state, as onSeekChanged does.
                                    DroneManager.getInstance().getDroneState().setBrakeSensitivity(defaultValue);
                                    X8AppSettingLog.setFb(defaultValue,defaultValue,defaultValue,defaultValue);
                                }
                            }
                        }, defaultValue, defaultValue);
                        controller.setYawTrip(new ResultCallback2<Object>() {
                            @Override
                            public void onResult(CmdResult r, Object o) {
                                if (r.getSuccess()) {
                                    yawTripBar.setProgress(defaultValue);
                                    X8AppSettingLog.setYawTrip(defaultValue,defaultValue,defaultValue,defaultValue);
                                }
                            }
                        }, defaultValue);
                        controller.setYawSensitivity(new ResultCallback2<Object>() {
                            @Override
                            public void onResult(CmdResult r, Object o) {
                                if (r.getSuccess()) {
                                    yawSensBar.setProgress(defaultValue);
                                    DroneManager.getInstance().getDroneState().setYawSensitivity(defaultValue);
                                }
                            }
                        }, defaultValue);
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
            }
            resetDialog.show();
        }
    }
}
