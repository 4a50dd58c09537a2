/*
 * Builds and drives a settings panel for a drone's flight controller. It covers speed,
 * return-height, height and distance sliders, novice and sport mode switches, landing, lamp, home
 * and follow-return switches, lost-link tabs, return-home buttons and a parameter reset. bindView
 * stores the stub and context, onReset inflates the stub once and wires listeners through
 * initViews, and gaining window focus runs ensureInitialized, which enables the controls and
 * queries the drone once per focus cycle. Every change is sent through the injected
 * ControlCommands. Only a successful reply updates the shared FcManager cache and the widgets, so
 * all four setters must run before the panel is shown or touched.
 */
package app.camera.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8TabHost;
import com.briritor.app.x8s.widget.X8ValueSeakBarView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;

import app.model2.MapVideoSwitcher;

import app.model3.AckBrightness;
import app.model3.AckFcParamFlags;
import app.model3.AckFloatValue;
import app.model3.AckGetFcParam;
import app.model3.AckGetPilotMode;
import app.model3.AckGetSignalQuality;
import app.model3.AckIntValue;
import app.model3.AckGetLostAction;
import app.model3.AckLevelValue;

import home.AutoSetHomeState;

import x8.control.base.DroneState;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import mode.VehicleMode;

import app.x8.widget.CheckMessageDialog;

import app.base2.BaseView;
import app.base2.FcStatus;
import app.base2.MenuListener;
import app.base2.VisibilityListener;

/**
 * Receives clicks from the compass button, both rocker images, the auto-set-home text and the
 * reset button, and owns every slider and switch of the inflated item. isRemoteEnabled,
 * isLocalEnabled, contentReady and rootView come from BaseView. They are read right after
 * refreshState wherever a fresh value matters.
 */
public class FlightSettingsPanel extends BaseView implements View.OnClickListener {
    /**
     * Built on the first showResetParamsDialog call and reused after that, so the dialog is
     * constructed only once.
     */
    private ConfirmDialog resetParamsDialog;
    private Button resetParamsButton;
    /**
     * Lost-action codes: lostActionBack is 0, lostActionHover is 1 and lostActionLeading is 2.
     * showLostActionDialog picks its message text from these values, and initViews uses
     * lostActionLeading as the default stored tab.
     */
    public final int lostActionBack = 0;

    public final int lostActionHover = 1;

    public final int lostActionLeading = 2;
    FcStatus parentCallback;
    private LinearLayout feelingSettingLayout;
    private ImageView rockerExpImage;
    private ImageView rockerSensitivityImage;
    /**
     * Preference key under which the index of the selected lost-action tab is stored through
     * SPStoreManager and read back in initViews.
     */
    public final String failsafeSettingKey = "failsafe_setting";
    private ImageButton returnDroneButton, returnPersonButton;
    private TextView autoSetHomeText;
    private SwitchButton autoSetHomeSwitch;
    private SwitchButton followReturnSwitch;
    /**
     * Each bar expands into an editor. The listeners set in initViews collapse the others, so at
     * most one of them is open at a time.
     */
    private X8ValueSeakBarView speedLimitBar, returnHeightBar, heightLimitBar, deviceLightBar, distanceLimitBar;
    private SwitchButton noviceModeSwitch, sportModeSwitch;
    private SwitchButton accurateLandingSwitch;
    private SwitchButton pilotLampSwitch;
    private ImageView magneticFieldImage;
    private X8TabHost disconnectTabs;
    private Button compassCalibrationButton;
    private MenuListener calibrationActions;
    /**
     * Guards ensureInitialized so controls are enabled and the drone is queried once per focus
     * cycle. Losing window focus resets it to false.
     */
    private boolean initialized;
    private Context context;
    /**
     * itemStub is captured in bindView. itemView stays null until onReset inflates the stub, and
     * several methods return early while it is null because none of the widget fields are assigned
     * before then.
     */
    private ViewStub itemStub;
    private View itemView;
    /**
     * Injected through the setters below. returnController sends the home point, locationSource
     * supplies the phone position and flightController carries every other command and query.
     */
    FlightFacade returnController;
    MapVideoSwitcher locationSource;
    private ControlCommands flightController;

    //速度限制
    X8ValueSeakBarView.ConfirmListener speedLimitListener = new X8ValueSeakBarView.ConfirmListener() {
        @Override
        public void onConfirm(float value) {
            // Copied into a final local so the anonymous callback can capture it.
            final float newValue = value;
            flightController.setSpeedLimit(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object msg) {
                    if (result.getSuccess()) {
                        speedLimitBar.setImbConfirmEnable(false);
                        DroneManager.getInstance().getFcManager().setSpeedLimit(newValue);
                    }
                }
            }, newValue);
        }
    };

    /**
     * Hands the confirmed value to confirmDistanceLimit, which also redraws the bar once the drone
     * accepts it.
     */
    X8ValueSeakBarView.ConfirmListener distanceLimitListener = new X8ValueSeakBarView.ConfirmListener() {
        @Override
        public void onConfirm(float value) {
            confirmDistanceLimit(value);
        }
    };

    //返航高度
    X8ValueSeakBarView.ConfirmListener returnHeightListener = new X8ValueSeakBarView.ConfirmListener() {
        // The return height is sent through setReturnHeight. On success the cache is updated, then
        // the confirm button is disabled.
        @Override
        public void onConfirm(float value) {
            final float newValue = value;
            // The value sent is the one captured before the call, so the cache matches what was
            // sent even if the slider moves before the reply arrives.
            flightController.setReturnHeight(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object msg) {
                    if (result.getSuccess()) {
                        DroneManager.getInstance().getFcManager().setReturnHeight(newValue);
                        returnHeightBar.setImbConfirmEnable(false);
                    }
                }
            }, newValue);
        }
    };

    //高度限制
    X8ValueSeakBarView.ConfirmListener heightLimitListener = new X8ValueSeakBarView.ConfirmListener() {
        @Override
        public void onConfirm(float value) {
            // Values above 120 are sent only after a confirmation dialog. For example, 150 opens
            // showHeightLimitDialog and goes to setHeightLimit only on confirm, while 100 is sent
            // straight away.
            if (value > 120) {
                showHeightLimitDialog(value);
            } else {
                setHeightLimit(value);
            }
        }
    };
    /**
     * Built lazily and reused by showMotorPatternDialog. Its onCancel and onConfirm dismiss it
     * explicitly.
     */
    ConfirmDialog motorPatternDialog;


    public FlightSettingsPanel(View view) {
        super(view);
        motorPatternDialog = null;
    }

    /**
     * Puts the cached speed limit back on the speed bar, unlocks it and collapses it. setSportMode
     * calls it when sport mode is turned off outside the menu path.
     */
    public void restoreSpeedLimit() {
        speedLimitBar.setProgress(DroneManager.getInstance().getFcManager().getSpeedLimit());
        speedLimitBar.setEnabled(true);
        speedLimitBar.setEnableClick(true);
        speedLimitBar.collapse();
        speedLimitBar.setImgMenuVisiable(View.VISIBLE);
    }

    /**
     * Applies the sport-mode layout. The speed bar is pinned at 18 and locked, the return-height
     * and height-limit bars are re-enabled, and the rocker settings are unlocked. The return
     * height and height limit are restored only when their cached value is above 0, so a missing
     * value leaves the bar as it was.
     */
    public void applyHeightLimitLocked() {
        if (DroneManager.getInstance().getFcManager().getReturnHeight() > 0) {
            returnHeightBar.setProgress(DroneManager.getInstance().getFcManager().getReturnHeight());
        }
        if (DroneManager.getInstance().getFcManager().getHeightLimit() > 0) {
            heightLimitBar.setProgress(DroneManager.getInstance().getFcManager().getHeightLimit());
        }
        // Fixed sport-mode speed. setSportMode first sets 16 through updateSliderEnabled and then
        // calls this method, so the bar ends at 18.
        speedLimitBar.setProgress(18);
        speedLimitBar.setEnabled(false);
        speedLimitBar.setEnableClick(false);
        speedLimitBar.collapse();
        speedLimitBar.setImgMenuVisiable(View.GONE);
        returnHeightBar.setEnabled(true);
        returnHeightBar.setEnableClick(true);
        returnHeightBar.setImgMenuVisiable(View.VISIBLE);
        returnHeightBar.setVisibility(View.VISIBLE);
        heightLimitBar.setEnabled(true);
        heightLimitBar.setEnableClick(true);
        heightLimitBar.setImgMenuVisiable(View.VISIBLE);
        heightLimitBar.setVisibility(View.VISIBLE);
        setRockerEnabled(feelingSettingLayout, true);
        // Distance handling: a cached value of 0 or less leaves the bar untouched. A value above
        // 5000 (for example the 99000 sent by the unlimited dialog) turns the switch off and shows
        // unlimited. A value from 1 to 5000 (for example 1000) turns the switch on and shows the
        // number.
        if (DroneManager.getInstance().getFcManager().getDistanceLimit() > 0) {
            if (DroneManager.getInstance().getFcManager().getDistanceLimit() > 5000) {
                distanceLimitBar.setSwitchButtonState(false);
                distanceLimitBar.showUnlimited();
            } else {
                distanceLimitBar.setSwitchButtonState(true);
                distanceLimitBar.updateValue(DroneManager.getInstance().getFcManager().getDistanceLimit(), true);
            }
            distanceLimitBar.updateSwitchView();
        }
    }

    /**
     * Locks or unlocks the speed bar and rocker settings when sport mode changes, where value is
     * the new sport state. buttonType 0 comes from setSportMode and buttonType 1 from the drone's
     * parameter flags. Nothing happens while novice mode is cached, because novice mode keeps its
     * own locked layout.
     */
    public void updateSliderEnabled(boolean value, int buttonType, boolean isMenu) {

        if (buttonType == 0) {
            if (!DroneManager.getInstance().getFcManager().isNoviceMode()) {
                if (value) {
                    // A sport-mode change made by the user pins the bar at 16, and
                    // applyHeightLimitLocked then moves it to 18. A flag reported by the drone
                    // (the else branch) pins it straight at 18.
                    speedLimitBar.setProgress(16);
                    speedLimitBar.setEnabled(false);
                    speedLimitBar.setImgMenuVisiable(View.GONE);
                    speedLimitBar.setEnableClick(false);
                    speedLimitBar.collapse();
                    setRockerEnabled(feelingSettingLayout, false);
                } else {

                    // On the menu path the bars are left as they are. setPilotMode or the caller
                    // handles the layout there.
                    if (!isMenu) {
                        restoreSliderValues();
                        speedLimitBar.setEnabled(true);
                        speedLimitBar.setImgMenuVisiable(View.VISIBLE);
                        speedLimitBar.setEnableClick(true);
                        setRockerEnabled(feelingSettingLayout, true);
                    }
                }
            }
        } else {
            if (!DroneManager.getInstance().getFcManager().isNoviceMode()) {
                if (value) {
                    speedLimitBar.setProgress(18);
                    speedLimitBar.setEnabled(false);
                    speedLimitBar.setImgMenuVisiable(View.GONE);
                    speedLimitBar.setEnableClick(false);
                    speedLimitBar.collapse();
                    setRockerEnabled(feelingSettingLayout, false);
                } else {

                    // Unlike buttonType 0, this branch re-enables the bar without restoring cached
                    // values. The slider keeps whatever progress it had.
                    speedLimitBar.setEnabled(true);
                    speedLimitBar.setImgMenuVisiable(View.VISIBLE);
                    speedLimitBar.setEnableClick(true);
                    setRockerEnabled(feelingSettingLayout, true);
                }
            }
        }
    }

    //开启摇杆设置点击
    public void enableControls() {
        // Clears the DroneState ready flag that applyPilotMode(0) sets, then unlocks all three
        // bars and the rocker settings.
        DroneState.getInstance().setReady(false);
        speedLimitBar.setEnabled(true);
        speedLimitBar.setEnableClick(true);
        speedLimitBar.setImgMenuVisiable(View.VISIBLE);
        returnHeightBar.setEnabled(true);
        returnHeightBar.setEnableClick(true);
        returnHeightBar.setImgMenuVisiable(View.VISIBLE);
        returnHeightBar.setVisibility(View.VISIBLE);
        heightLimitBar.setEnabled(true);
        heightLimitBar.setEnableClick(true);
        heightLimitBar.setImgMenuVisiable(View.VISIBLE);
        heightLimitBar.setVisibility(View.VISIBLE);
        setRockerEnabled(feelingSettingLayout, true);
        // Sport mode keeps the speed pinned through applyHeightLimitLocked. Otherwise every bar is
        // refilled from the cache.
        if (DroneManager.getInstance().getFcManager().isSportMode()) {
            applyHeightLimitLocked();
        } else {
            restoreSliderValues();
        }
        noviceModeSwitch.setSwitchState(false);
    }

    //pilotMode   0新手  2老手
    private void applyPilotMode(int pilotMode) {

        // Only 0 and 2 are handled, and any other value leaves the panel unchanged. These branches
        // change only the widgets and DroneState. No command is sent from here.
        switch (pilotMode) {

            case 0:
                DroneState.getInstance().setReady(true);
                speedLimitBar.setEnabled(false);
                speedLimitBar.setEnableClick(false);
                speedLimitBar.collapse();
                speedLimitBar.setImgMenuVisiable(View.GONE);
                returnHeightBar.setEnabled(false);
                returnHeightBar.setEnableClick(false);
                returnHeightBar.collapse();
                returnHeightBar.setImgMenuVisiable(View.GONE);
                heightLimitBar.setEnabled(false);
                heightLimitBar.setEnableClick(false);
                heightLimitBar.collapse();
                heightLimitBar.setImgMenuVisiable(View.GONE);
                setRockerEnabled(feelingSettingLayout, false);
                // Novice defaults shown on the locked bars: speed 6, return height 30, height
                // limit 50 and distance 100. The cache is not changed, so leaving novice mode
                // through restoreSliderValues brings back the drone's real values.
                speedLimitBar.setProgress(6);
                // default return height
                returnHeightBar.setProgress(30);
                heightLimitBar.setProgress(50);
                distanceLimitBar.setProgress(100);
                distanceLimitBar.setEnabled(false);
                distanceLimitBar.setEnableClick(false);
                distanceLimitBar.resetDisplay();

                noviceModeSwitch.setSwitchState(true);
                break;

            case 2:
                DroneState.getInstance().setReady(false);
                speedLimitBar.setEnabled(true);
                speedLimitBar.setEnableClick(true);
                speedLimitBar.setImgMenuVisiable(View.VISIBLE);
                returnHeightBar.setEnabled(true);
                returnHeightBar.setEnableClick(true);
                returnHeightBar.setImgMenuVisiable(View.VISIBLE);
                returnHeightBar.setVisibility(View.VISIBLE);
                heightLimitBar.setEnabled(true);
                heightLimitBar.setEnableClick(true);
                heightLimitBar.setImgMenuVisiable(View.VISIBLE);
                heightLimitBar.setVisibility(View.VISIBLE);
                setRockerEnabled(feelingSettingLayout, true);
                // Experienced mode refills the bars from the cache. Cached values of 0 or less
                // keep the novice defaults on screen.
                restoreSliderValues();
                noviceModeSwitch.setSwitchState(false);
                break;

        }
    }

    /**
     * Registers reply handlers and sends queries for the current flight-controller settings. Each
     * reply updates the cache, the matching widget, or both, and failed replies are ignored apart
     * from the lost-action tabs. It runs from ensureInitialized and again after a successful
     * reset, and the replies arrive asynchronously in no guaranteed order.
     */
    private void queryFcParams() {

        flightController.addHeartbeatListener(
                new ResultCallback2<AckFloatValue>() {
                    @Override
                    public void onResult(CmdResult result, AckFloatValue msg) {
                        // The slider follows the drone only outside novice mode, so the novice
                        // default of 30 stays visible. The confirm button is disabled either way
                        // because the shown value now matches the drone.
                        if (result.getSuccess()) {
                            if (!DroneManager.getInstance().getFcManager().isNoviceMode()) {
                                returnHeightBar.setProgress(msg.getValue());
                            }
                            returnHeightBar.setImbConfirmEnable(false);
                        }
                    }
                }
        );

        flightController.addEventListener(
                new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object msg) {
                        // The reply is cast before success is checked. Bit 7 set means sport mode
                        // is on: the cache, the switch and the speed-bar lock (pinned at 18
                        // through buttonType 1) are all updated together.
                        AckFcParamFlags ackFcParamFlags = (AckFcParamFlags) msg;
                        if (result.getSuccess()) {
                            if (ackFcParamFlags.getBit7() == 1) {
                                DroneManager.getInstance().getFcManager().setSportMode(true);
                                sportModeSwitch.onSwitch(true);
                                updateSliderEnabled(true, 1, false);
                            } else {
                                DroneManager.getInstance().getFcManager().setSportMode(false);
                                sportModeSwitch.onSwitch(false);
                                updateSliderEnabled(false, 1, false);
                            }
                        }
                    }
                }
        );

        flightController.addRemoteListener(
                new ResultCallback2<AckGetFcParam>() {
                    @Override
                    public void onResult(CmdResult result, AckGetFcParam msg) {
                        // Only parameter index 5 is handled here, and it is stored as the height
                        // limit. The cache is always updated, but the bar only outside novice
                        // mode.
                        if (result.getSuccess() && msg.getParamIndex() == 5) {
                            DroneManager.getInstance().getFcManager().setHeightLimit(msg.getParamData());
                            if (!DroneManager.getInstance().getFcManager().isNoviceMode()) {
                                heightLimitBar.setProgress(msg.getParamData());
                            }
                        }
                    }
                }
        );

        flightController.addBatteryStatusListener(
                new ResultCallback2<AckGetFcParam>() {
                    @Override
                    public void onResult(CmdResult result, AckGetFcParam msg) {
                        // Parameter index 3 is the speed limit. The bar shows it only when neither
                        // novice mode (pinned at 6) nor sport mode (pinned at 16 or 18) owns the
                        // value.
                        if (result.getSuccess() && msg.getParamIndex() == 3) {
                            speedLimitBar.setImbConfirmEnable(false);
                            // 速度限制
                            DroneManager.getInstance().getFcManager().setSpeedLimit(msg.getParamData());
                            if (!DroneManager.getInstance().getFcManager().isNoviceMode()) {
                                if (!DroneManager.getInstance().getFcManager().isSportMode()) {
                                    speedLimitBar.setProgress(msg.getParamData());
                                }
                            }
                        }
                    }
                }
        );
        flightController.addTelemetryListener(
                new ResultCallback2<AckGetFcParam>() {
                    @Override
                    public void onResult(CmdResult result, AckGetFcParam msg) {
                        // Parameter index 7 is cached as the distance limit only. The distance bar
                        // picks it up later through restoreSliderValues or applyHeightLimitLocked.
                        if (result.getSuccess() && msg.getParamIndex() == 7) {
                            DroneManager.getInstance().getFcManager().setDistanceLimit(msg.getParamData());
                            //距离限制
                            msg.getParamData();
                        }
                    }
                }
        );
        flightController.queryAttitude(new ResultCallback2<AutoSetHomeState>() {
            @Override
            public void onResult(CmdResult result, AutoSetHomeState msg) {
                if (result.getSuccess()) {
                    ///自动调整方向
                    if (msg.getState() == 1) {
                        // State 1 shows the auto-set-home switch on, and any other state shows it
                        // off.
                        autoSetHomeSwitch.onSwitch(true);
                    } else {
                        autoSetHomeSwitch.onSwitch(false);
                    }
                }
            }
        });
        // Shows the cached follow-return value at once. The queryAltitude reply below overwrites
        // it when it arrives, where level 1 means on.
        followReturnSwitch.onSwitch(DroneManager.getInstance().getFcManager().getFollowReturn() == 1);
        flightController.queryAltitude(new ResultCallback2<AckLevelValue>() {
            @Override
            public void onResult(CmdResult result, AckLevelValue msg) {
                if (result.getSuccess()) {
                    if (msg.getLevel() == 1) {
                        followReturnSwitch.onSwitch(true);
                    } else {
                        followReturnSwitch.onSwitch(false);
                    }
                }
            }
        });
        //丢失图像业务切换
        flightController.addVideoListener(new ResultCallback2<AckGetLostAction>() {
            @Override
            public void onResult(CmdResult result, AckGetLostAction msg) {
                if (result.getSuccess()) {
                    // Maps the reported action to a tab: 0 selects tab 2, 2 selects tab 1, and 1,
                    // 3 or any other value selects tab 0. A failed query leaves the selection and
                    // dims the tabs to 0.4 alpha.
                    switch (msg.getValue()) {
                        case 0:
                            disconnectTabs.setSelect(2);
                            break;
                        case 2:
                            disconnectTabs.setSelect(1);
                            break;
                        case 1:
                        case 3:
                        default:
                            disconnectTabs.setSelect(0);
                            break;
                    }
                    disconnectTabs.setAlpha(1);
                } else {
                    disconnectTabs.setAlpha(0.4f);
                }
            }
        });
        flightController.queryHeading(new ResultCallback2<AckIntValue>() {
            @Override
            public void onResult(CmdResult result, AckIntValue msg) {
                if (result.getSuccess()) {
                    //精准点降  0   关     1   开
                    accurateLandingSwitch.setSwitchState(msg.getValue() == 1);
                }
            }
        });
        flightController.queryState(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    AckBrightness brightness = (AckBrightness) msg;
                    // Any brightness above 0 shows the lamp switch on.
                    pilotLampSwitch.setSwitchState(brightness.getBrightness() > 0);
                }
            }
        });
    }

    /**
     * Asks the drone for its pilot mode. Mode 0 applies the novice layout and shows sport mode
     * off, and any other mode goes through enableControls. It is called from ensureInitialized,
     * after a reset and from onHide.
     */
    private void queryPilotMode() {
        // 新/老手模式设置
        flightController.queryPosition(new ResultCallback2<AckGetPilotMode>() {
            @Override
            public void onResult(CmdResult result, AckGetPilotMode msg) {
                if (result.getSuccess()) {
                    if (msg.getPilotMode() == 0) {
                        noviceModeSwitch.onSwitch(true);
                        applyPilotMode(0);
                        sportModeSwitch.onSwitch(false);
                    } else {
                        noviceModeSwitch.onSwitch(false);
                        enableControls();
                    }
                }
            }
        });
    }

    /**
     * Refills the return-height, height-limit and speed bars from the cache, skipping any value of
     * 0 or less. The distance limit follows the same above-5000 unlimited rule as
     * applyHeightLimitLocked.
     */
    private void restoreSliderValues() {
        if (DroneManager.getInstance().getFcManager().getReturnHeight() > 0) {
            returnHeightBar.setProgress(DroneManager.getInstance().getFcManager().getReturnHeight());
        }
        if (DroneManager.getInstance().getFcManager().getHeightLimit() > 0) {
            heightLimitBar.setProgress(DroneManager.getInstance().getFcManager().getHeightLimit());
        }
        if (DroneManager.getInstance().getFcManager().getSpeedLimit() > 0) {
            speedLimitBar.setProgress(DroneManager.getInstance().getFcManager().getSpeedLimit());
        }
        if (DroneManager.getInstance().getFcManager().getDistanceLimit() > 0) {
            if (DroneManager.getInstance().getFcManager().getDistanceLimit() > 5000) {
                distanceLimitBar.setSwitchButtonState(false);
                distanceLimitBar.showUnlimited();
            } else {
                distanceLimitBar.setSwitchButtonState(true);
                distanceLimitBar.updateValue(DroneManager.getInstance().getFcManager().getDistanceLimit(), true);
            }
            distanceLimitBar.updateSwitchView();
        }
    }

    /**
     * Sets both DroneState low-power flags to true before sending the reset through queryAll. On
     * success it queries everything again, shows a toast and, after 1000 ms, redraws the sliders
     * from the cache. The delay gives the query replies time to update the cache first. Failure
     * only shows a toast.
     */
    private void resetParams() {
        DroneState.getInstance().setLowPowerReturn(true);
        DroneState.getInstance().setLowPowerLanding(true);
        flightController.queryAll(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    queryFcParams();
                    queryPilotMode();
                    X8ToastUtil.showToast(context, context.getString(R.string.x8_general_rest_paramters_success), Toast.LENGTH_LONG);
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreSliderValues();
                        }
                    }, 1000);
                } else {
                    X8ToastUtil.showToast(context, context.getString(R.string.x8_fc_reset_params_hint_failed), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * b is the switch's current state, not the requested one. false sends the enable command
     * through queryLocation and shows the switch on once it succeeds, while true sends
     * closeAccurateLanding and shows it off. The switch changes only after a successful reply, and
     * each change is logged.
     */
    public void setAccurateLanding(final boolean b) {
        if (!b) {
            flightController.queryLocation(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object msg) {
                    if (result.getSuccess()) {
                        accurateLandingSwitch.setSwitchState(true);
                        X8AppSettingLog.onChangeAccurateLanding(true);
                    }
                }
            });
        } else {
            flightController.closeAccurateLanding(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object msg) {
                    if (result.getSuccess()) {
                        accurateLandingSwitch.setSwitchState(false);
                        X8AppSettingLog.onChangeAccurateLanding(false);
                    }
                }
            });
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Does nothing until onReset has marked the content ready, and onHide clears that mark
        // again.
        if (!contentReady) return;
        if (itemView != null) {
            if (hasFocus) {
                ensureInitialized();
                // In flight modes 7 and 8 the return-height bar is disabled. setControlsEnabled
                // applies the same rule.
                if (DroneManager.getInstance().getFcManager().getFlightMode() == 7 || DroneManager.getInstance().getFcManager().getFlightMode() == 8) {
                    returnHeightBar.setEnabled(false);
                    returnHeightBar.setViewEnableByMode(false);
                } else {
                    returnHeightBar.setEnabled(true);
                    returnHeightBar.setViewEnableByMode(true);
                }
            } else {
                disableControls();
            }
        }
        // Clearing the flag means the next focus gain runs ensureInitialized again, which
        // re-enables the controls and queries the drone.
        if (!hasFocus) {
            initialized = false;
        }

        // Without a cached signal-quality reply the magnetic icon keeps its current level.
        if (DroneManager.getInstance().getFcManager().getSignalQuality() == null) {
        } else {
            updateMagneticLevel(DroneManager.getInstance().getFcManager().getSignalQuality());
        }
        refreshState();
        // The return-to-drone and return-to-phone buttons need both isRemoteEnabled and
        // isLocalEnabled, and are dimmed to 0.4 otherwise.
        if (isRemoteEnabled && isLocalEnabled) {
            returnDroneButton.setAlpha(1);
            returnDroneButton.setEnabled(true);
            returnPersonButton.setAlpha(1);
            returnPersonButton.setEnabled(true);
        } else {
            returnDroneButton.setAlpha(0.4f);
            returnDroneButton.setEnabled(false);
            returnPersonButton.setAlpha(0.4f);
            returnPersonButton.setEnabled(false);
        }


        if (returnHeightBar != null) {
            // During return-to-home control mode the return-height bar is not clickable. Otherwise
            // it is clickable only when the novice switch exists and is off.
            if (DroneManager.getInstance().getFcManager().getControlMode() == VehicleMode.VCM_RTH.ordinal()) {
                returnHeightBar.setEnableClick(false);
            } else {
                if (noviceModeSwitch != null && !noviceModeSwitch.getToggleOn())
                    returnHeightBar.setEnableClick(true);
                else returnHeightBar.setEnableClick(false);
            }
        }
        boolean isUnLock = DroneManager.getInstance().getFcManager().isUnlocked();
        // The reset button needs both an unlocked drone and window focus, so it is disabled
        // whenever focus is lost.
        resetParamsButton.setEnabled(isUnLock && hasFocus);
        resetParamsButton.setAlpha((isUnLock && hasFocus) ? 1 : 0.4f);
    }

    @Override
    public void onReset() {
        // The stub is inflated and the widgets looked up only the first time. Later calls reuse
        // itemView and skip initViews, so listeners are attached once.
        if (itemView == null) {
            itemView = itemStub.inflate().findViewById(R.id.x8_rl_main_fc_item);
            speedLimitBar = (X8ValueSeakBarView) itemView.findViewById(R.id.vsb_speed_limit);
            // Range and unit setup happens before listeners are attached. refreshSliders repeats
            // it later when FcManager reports the ranges have changed.
            speedLimitBar.refreshRange();
            speedLimitBar.setConfirmListener(speedLimitListener);
            distanceLimitBar = (X8ValueSeakBarView) itemView.findViewById(R.id.vsb_distance_limit);
            distanceLimitBar.refreshRange();
            distanceLimitBar.setConfirmListener(distanceLimitListener);
            distanceLimitBar.setSwitchButtonVisibility(View.VISIBLE);
            noviceModeSwitch = (SwitchButton) itemView.findViewById(R.id.swb_novice_mode);
            sportModeSwitch = (SwitchButton) itemView.findViewById(R.id.swb_sport_mode);
            feelingSettingLayout = (LinearLayout) itemView.findViewById(R.id.ll_feeling_setting);
            returnHeightBar = (X8ValueSeakBarView) itemView.findViewById(R.id.vsb_return_height_limit);
            returnHeightBar.setConfirmListener(returnHeightListener);
            heightLimitBar = (X8ValueSeakBarView) itemView.findViewById(R.id.vsb_height_limit);
            heightLimitBar.setConfirmListener(heightLimitListener);
            magneticFieldImage = (ImageView) itemView.findViewById(R.id.img_magnetic_field);
            compassCalibrationButton = (Button) itemView.findViewById(R.id.btn_compass_calibration);
            deviceLightBar = (X8ValueSeakBarView) itemView.findViewById(R.id.vsb_device_light);
            disconnectTabs = (X8TabHost) itemView.findViewById(R.id.th_disconnect_measure);
            disconnectTabs.setAlpha(0.4f);
            accurateLandingSwitch = (SwitchButton) itemView.findViewById(R.id.swb_accurate_landing);
            pilotLampSwitch = (SwitchButton) itemView.findViewById(R.id.switch_button_pilot_lamp);
            rockerExpImage = itemView.findViewById(R.id.fc_rocker_exp_setting);
            rockerSensitivityImage = itemView.findViewById(R.id.fc_rocker_sensitivity_setting);
            returnDroneButton = itemView.findViewById(R.id.btn_return_drone);
            returnPersonButton = itemView.findViewById(R.id.btn_return_person);
            rockerExpImage.setOnClickListener(this);
            rockerSensitivityImage.setOnClickListener(this);
            autoSetHomeText = (TextView) itemView.findViewById(R.id.tv_auto_set_home);
            autoSetHomeSwitch = (SwitchButton) itemView.findViewById(R.id.swb_auto_set_home);
            followReturnSwitch = (SwitchButton) itemView.findViewById(R.id.swb_set_follow_return);
            resetParamsButton = (Button) itemView.findViewById(R.id.x8_fc_btn_rest_params);
            resetParamsButton.setOnClickListener(this);
            initViews();
        }
        // From here on every call re-applies cached state. With remote enabled, novice mode gets
        // the locked novice layout. Otherwise sport mode gets the sport layout, or the cached
        // values are restored.
        contentReady = true;
        refreshSliders();
        itemView.setVisibility(View.VISIBLE);
        refreshState();
        if (isRemoteEnabled) {
            if (DroneManager.getInstance().getFcManager().getSignalQuality() == null) {

            } else {
                updateMagneticLevel(DroneManager.getInstance().getFcManager().getSignalQuality());
            }
            if (DroneManager.getInstance().getFcManager().isNoviceMode()) {
                noviceModeSwitch.onSwitch(true);
                applyPilotMode(0);
                sportModeSwitch.onSwitch(false);
            } else {
                if (DroneManager.getInstance().getFcManager().isSportMode()) {
                    applyHeightLimitLocked();
                    sportModeSwitch.onSwitch(true);
                } else {
                    restoreSliderValues();
                }
            }
            //精准点降  0   关     1   开
            if (isRemoteEnabled) {
                // Accurate landing can be changed only when isInMode reports true. The switch
                // still shows the cached state either way.
                if (isInMode()) {
                    accurateLandingSwitch.setEnabled(true);
                    accurateLandingSwitch.setAlpha(1f);
                } else {
                    accurateLandingSwitch.setEnabled(false);
                    accurateLandingSwitch.setAlpha(0.4f);
                }
            }
            accurateLandingSwitch.setSwitchState(DroneManager.getInstance().getFcManager().isAccurateLanding());
        } else {
            // With remote disabled the magnetic icon drops to level 1 and every control is
            // disabled.
            magneticFieldImage.setImageLevel(1);
            setControlsEnabled(false);
        }
        if (isRemoteEnabled && isLocalEnabled) {
            returnDroneButton.setAlpha(1);
            returnDroneButton.setEnabled(true);
            returnPersonButton.setAlpha(1);
            returnPersonButton.setEnabled(true);
        } else {
            returnDroneButton.setAlpha(0.4f);
            returnDroneButton.setEnabled(false);
            returnPersonButton.setAlpha(0.4f);
            returnPersonButton.setEnabled(false);
        }

    }

    @Override
    public void bindView(View view) {
        // Only stores the stub and context here. The widgets are not looked up until onReset
        // inflates the stub.
        itemStub = (ViewStub) view.findViewById(R.id.stub_fc_item);
        context = view.getContext();
    }

    /**
     * Sends the confirmed distance. On success it caches the value, shows it on the bar with the
     * switch view updated, and disables the confirm button. On failure the bar keeps the unsent
     * value.
     */
    private void confirmDistanceLimit(float finalValue) {
        final float newValue = finalValue;
        flightController.setDistanceLimit(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    DroneManager.getInstance().getFcManager().setDistanceLimit(newValue);
                    distanceLimitBar.updateValue(newValue, true);
                    distanceLimitBar.setImbConfirmEnable(false);
                }
            }
        }, newValue);
    }

    /**
     * Sends the pilot mode, where 0 is novice and 2 is experienced in the calls shown. After a
     * successful reply the novice switch shows on only for 0 and the change is logged. Off the
     * menu path the full layout is applied. On the menu path a non-novice mode gets the sport
     * layout from applyHeightLimitLocked.
     */
    private void setPilotMode(final byte pilotMode, final boolean isMenu) {
        flightController.setRemote(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    final boolean rightFlag = pilotMode == 0;
                    noviceModeSwitch.onSwitch(rightFlag);
                    X8AppSettingLog.onChangePilotMode(rightFlag);
                    if (!isMenu) {
                        applyPilotMode(pilotMode);
                    }
                    if (!rightFlag && isMenu) {
                        applyHeightLimitLocked();
                    }
                }
            }
        }, pilotMode);
    }

    /**
     * Sends the sport setting through setCameraMode, where 0 is off and 1 is on. Turning it on
     * also shows the novice switch off. The speed bar is pinned at 16 by updateSliderEnabled and
     * then at 18 by applyHeightLimitLocked. Turning it off restores the cached speed only off the
     * menu path.
     */
    private void setSportMode(final int pilotMode, final boolean isMenu) {
        flightController.setCameraMode(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    if (pilotMode == 0) {
                        sportModeSwitch.onSwitch(false);
                        DroneManager.getInstance().getFcManager().setSportMode(false);
                        updateSliderEnabled(false, 0, isMenu);
                        if (!isMenu) {
                            restoreSpeedLimit();
                        }
                    } else {
                        sportModeSwitch.onSwitch(true);
                        DroneManager.getInstance().getFcManager().setSportMode(true);
                        noviceModeSwitch.onSwitch(false);
                        updateSliderEnabled(true, 0, isMenu);
                        applyHeightLimitLocked();
                    }
                }
            }
        }, pilotMode);
    }

    /**
     * Focus loss routes through here to grey out and disable every control.
     */
    public void disableControls() {
        //关闭设置
        setControlsEnabled(false);
    }

    @Override
    public String getResString(int id) {
        return rootView.getContext().getString(id);
    }

    @Override
    public void initViews() {
        if (itemView == null) return;
        // The stored tab index defaults to lostActionLeading (2) when nothing has been saved. It
        // is written only after the drone accepts a change in saveLostAction.
        int lostAction = SPStoreManager.getInstance().getInt(failsafeSettingKey, lostActionLeading);
        disconnectTabs.setSelect(lostAction);
        disconnectTabs.setOnSelectListener(new X8TabHost.OnSelectListener() {
            @Override
            public void onTabSelected(int lastSelect, String text, int newSelect) {
                // The tab is selected before the user confirms. The dialog's onCancel does
                // nothing, so the new tab stays selected on cancel. For example, lastSelect 1
                // gives type 2, so the dialog shows the leading message.
                disconnectTabs.setSelect(newSelect);
                // tab index 0 -> hover, 1 -> leading, others -> back
                int lostActionType = 1;
                if (lastSelect == 0) {
                    lostActionType = 1;
                } else if (lastSelect == 1) {
                    lostActionType = 2;
                } else {
                    lostActionType = 0;
                }
                showLostActionDialog(newSelect, lostActionType, lastSelect);
            }
        });
        compassCalibrationButton.setOnClickListener(this);
        // Accordion behaviour: opening any bar collapses the others. The distance bar is collapsed
        // only when it is expanded.
        speedLimitBar.setListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisiable) {
                returnHeightBar.collapse();
                deviceLightBar.collapse();
                heightLimitBar.collapse();
                if (distanceLimitBar.isExpanded()) {
                    distanceLimitBar.collapse();
                }
            }
        });
        returnHeightBar.setListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisiable) {
                speedLimitBar.collapse();
                deviceLightBar.collapse();
                heightLimitBar.collapse();
                if (distanceLimitBar.isExpanded()) {
                    distanceLimitBar.collapse();
                }
            }
        });
        deviceLightBar.setListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisiable) {
                returnHeightBar.collapse();
                speedLimitBar.collapse();
                heightLimitBar.collapse();
                if (distanceLimitBar.isExpanded()) {
                    distanceLimitBar.collapse();
                }
            }
        });
        heightLimitBar.setListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisiable) {
                returnHeightBar.collapse();
                speedLimitBar.collapse();
                deviceLightBar.collapse();
                if (distanceLimitBar.isExpanded()) {
                    distanceLimitBar.collapse();
                }
            }
        });
        distanceLimitBar.setListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisiable) {
                returnHeightBar.collapse();
                speedLimitBar.collapse();
                deviceLightBar.collapse();
                heightLimitBar.collapse();
            }
        });
        // Like the other switches here, the reported state is handed on unchanged, and the switch
        // changes only after the drone confirms.
        accurateLandingSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                setAccurateLanding(isChecked);
            }
        });
        pilotLampSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                // isChecked true means the lamp is on, so a confirmation dialog must approve
                // turning it off by sending 0. Otherwise the fixed non-zero value below turns it
                // on, and queryState reads any brightness above 0 as on.
                if (isChecked) {
                    showPilotLampCloseDialog();
                } else {
                    flightController.setShort(new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object msg) {
                            if (result.getSuccess()) {
                                pilotLampSwitch.setSwitchState(true);
                            }
                        }
                    }, (short) 0b10000000000);
                }
            }
        });
        noviceModeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                // refreshState runs first so isLocalEnabled is current. While it is true the mode
                // cannot be changed and only a toast is shown.
                refreshState();
                if (isLocalEnabled) {
                    X8ToastUtil.showToast(context, context.getString(R.string.x8_fc_item_novice_mode_disable_message), Toast.LENGTH_LONG);
                } else {
                    // A checked switch means novice mode is on, so 2 is sent to leave it. Entering
                    // novice mode sends 0 and also sends sport mode off on the menu path. The two
                    // commands are not ordered against each other.
                    if (isChecked) {
                        setPilotMode((byte) 2, false);
                    } else {
                        setPilotMode((byte) 0, false);
                        setSportMode(0, true);
                    }
                }
            }
        });
        returnDroneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReturnHomeDialog(0);
            }
        });
        returnPersonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReturnHomeDialog(1);
            }
        });
        sportModeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                // Sport mode is blocked with a toast when local control is enabled and novice mode
                // is shown on.
                if (isLocalEnabled && noviceModeSwitch.getToggleOn()) {
                    X8ToastUtil.showToast(context, context.getString(R.string.x8_fc_item_novice_mode_disable_message), Toast.LENGTH_LONG);
                } else {
                    // A checked switch sends sport off directly. Turning sport on needs
                    // confirmation through showMotorPatternDialog, which sends 1.
                    if (isChecked) {
                        setSportMode(0, false);
                    } else {
                        showMotorPatternDialog();
                    }
                }
            }
        });
        autoSetHomeText.setOnClickListener(this);
        autoSetHomeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                // Checked means auto-set-home is currently on, so argument 0 turns it off and
                // argument 1 turns it on. The switch and the log follow the drone's success reply.
                if (isChecked) {
                    ///关闭自动设置机头朝向
                    flightController.queryId(0, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object msg) {
                            if (result.getSuccess()) {
                                autoSetHomeSwitch.onSwitch(false);
                                X8AppSettingLog.noChangeFollowRP(false);
                            }
                        }
                    });
                } else {
                    ///开启自动设置机头朝向
                    flightController.queryId(1, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object msg) {
                            if (result.getSuccess()) {
                                autoSetHomeSwitch.onSwitch(true);
                                X8AppSettingLog.noChangeFollowRP(true);
                            }
                        }
                    });

                }
            }
        });
        followReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                // Turning follow-return off sends 0 and caches it at once on success. Turning it
                // on goes through showFollowReturnDialog, which sends 1.
                if (isChecked) {
                    flightController.queryByIndex(0, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object msg) {
                            if (result.getSuccess()) {
                                DroneManager.getInstance().getFcManager().setFollowReturn(0);
                                followReturnSwitch.onSwitch(false);
                            }
                        }
                    });
                } else {
                    showFollowReturnDialog(isChecked);
                }
            }
        });
        distanceLimitBar.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean isChecked) {
                // Checked means a limit is active. Removing it needs confirmation and sends 99000,
                // which the above-5000 rule shows as unlimited. Turning the limit back on sends
                // 1000.
                if (isChecked) {
                    showDistanceLimitDialog();

                } else {
                    restoreDistanceLimit(1000f);
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call, and only confirming sends the unlimited distance.
     */
    public void showDistanceLimitDialog() {
        String title = rootView.getContext().getString(R.string.x8_fc_item_distance_limit);
        String message = rootView.getContext().getString(R.string.x8_fc_fly_distance_limit_msg);
        ConfirmDialog distanceLimitDialog = new ConfirmDialog(rootView.getContext(), title, message, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                setDistanceLimit(99000);
            }
        });
        distanceLimitDialog.show();
    }


    /**
     * lostAction is the tab index just selected, newLostAction is the code sent to the drone, and
     * lastLostAction is the previous tab index. The message is chosen from newLostAction: 1 gives
     * hover, 2 gives leading and anything else gives back. Touching outside the dialog does not
     * dismiss it.
     */
    public void showLostActionDialog(final int lostAction, final int newLostAction, final int lastLostAction) {
        String title = rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_title);
        String message = newLostAction == 1 ? rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_hover) :
                newLostAction == lostActionLeading ? rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_leading) : rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_back);
        ConfirmDialog confirmDialog = new ConfirmDialog(rootView.getContext(), title, message, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                saveLostAction(lostAction, newLostAction, lastLostAction);
            }
        });
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * which 0 returns home to the drone and which 1 to the phone, with its own message for each.
     * Any other value shows nothing. The same value is passed to returnHome.
     */
    public void showReturnHomeDialog(final int which) {
        if (which == 0) {
            String title = rootView.getContext().getString(R.string.x8_switch_home2_title);
            String message = rootView.getContext().getString(R.string.x8_switch_home2_drone_msg);
            ConfirmDialog tempDialog = new ConfirmDialog(rootView.getContext(), title, message, new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    returnHome(which);
                }
            });
            tempDialog.setCanceledOnTouchOutside(false);
            tempDialog.show();
        } else if (which == 1) {
            String title = rootView.getContext().getString(R.string.x8_switch_home2_title);
            String message = rootView.getContext().getString(R.string.x8_switch_home2_phone_title);
            ConfirmDialog tempDialog = new ConfirmDialog(rootView.getContext(), title, message, new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    returnHome(which);
                }
            });
            tempDialog.setCanceledOnTouchOutside(false);
            tempDialog.show();
        }
    }

    public void returnHome(final int which) {

        // Without a GPS fix a toast is shown. Without a phone location the method returns
        // silently, even for target 0, because the phone altitude is always read.
        if (!DroneManager.getInstance().getFcManager().hasGpsFix()) {
            X8ToastUtil.showToast(rootView.getContext(), getResString(R.string.x8_general_return_gps_failed), Toast.LENGTH_SHORT);
            return;
        }
        if (!locationSource.getLocationProvider().hasLocation())
            return;

        // The drone's own altitude and the phone's altitude are both sent with the chosen
        // coordinates. Target 0 uses the drone's current latitude and longitude, and target 1 uses
        // the phone's, with a toast if no coordinates are available.
        float droneAltitude = DroneManager.getInstance().getFcManager().getPositionInfo().getAltitude();
        float destinationAltitude = locationSource.getLocationProvider().getAltitude();
        double destinationLat = 0;
        double destinationLng = 0;
        if (which == 0) {
            destinationLat = DroneManager.getInstance().getFcManager().getLatitude();
            destinationLng = DroneManager.getInstance().getFcManager().getLongitude();
        } else {
            double[] latLng = locationSource.getLocationProvider().getLatLng();
            if (latLng == null) {
                X8ToastUtil.showToast(rootView.getContext(), getResString(R.string.x8_general_return_person_failed), Toast.LENGTH_SHORT);
                return;
            }
            destinationLat = latLng[0];
            destinationLng = latLng[1];
        }
        returnController.setHomePoint(droneAltitude, destinationLat, destinationLng, which, destinationAltitude, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                // A failure toast is shown only when msg is null. A failure that carries a message
                // shows nothing here.
                if (which == 0) {
                    if (result.getSuccess()) {
                        X8ToastUtil.showToast(rootView.getContext(), getResString(R.string.x8_general_return_drone), Toast.LENGTH_SHORT);
                    } else {
                        if (msg == null) {
                            X8ToastUtil.showToast(rootView.getContext(), getResString(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    if (result.getSuccess()) {
                        X8ToastUtil.showToast(rootView.getContext(), getResString(R.string.x8_general_return_person), Toast.LENGTH_SHORT);
                    } else {
                        if (msg == null) {
                            X8ToastUtil.showToast(rootView.getContext(), getResString(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows an informational dialog with a check option. Its confirm handler does nothing.
     */
    public void showAutoSetHomeTip() {
        String title = rootView.getContext().getString(R.string.x8_fc_item_auto_set_home_title);
        String message = rootView.getContext().getString(R.string.x8_fc_item_auto_set_home_tip);
        CheckMessageDialog autoSetHomeTipDialog = new CheckMessageDialog(rootView.getContext(), title, message, new CheckMessageDialog.CheckConfirmListener() {
            @Override
            public void onConfirm() {
            }
        });
        autoSetHomeTipDialog.show();
    }

    /**
     * Shared by the direct slider path (up to 120) and by the confirmation dialog. The limit is
     * cached and the confirm button disabled only on success.
     */
    public void setHeightLimit(final float value) {

        final float newValue = value;
        flightController.setHeightLimit(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    DroneManager.getInstance().getFcManager().setHeightLimit(newValue);
                    heightLimitBar.setImbConfirmEnable(false);
                }
            }
        }, newValue);
    }

    /**
     * Confirming sends the same value the user confirmed on the bar, and cancelling leaves the bar
     * showing the unsent value.
     */
    public void showHeightLimitDialog(final float value) {
        String title = rootView.getContext().getString(R.string.x8_fc_item_height_limit);
        String message = rootView.getContext().getString(R.string.x8_fc_fly_height_limit_tip);
        ConfirmDialog confirmDialog = new ConfirmDialog(rootView.getContext(), title, message, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                setHeightLimit(value);
            }
        });
        confirmDialog.show();
    }

    /**
     * Confirming sends 1, and after success it caches follow-return as 1 and shows the switch on.
     * Cancelling sends nothing.
     */
    public void showFollowReturnDialog(boolean isOpen) {
        String title = rootView.getContext().getString(R.string.x8_fc_item_follow_return_title);
        String message = rootView.getContext().getString(R.string.x8_fc_item_follow_return_msg);
        ConfirmDialog followReturnDialog = new ConfirmDialog(rootView.getContext(), title, message, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                flightController.queryByIndex(1, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object msg) {
                        if (result.getSuccess()) {
                            DroneManager.getInstance().getFcManager().setFollowReturn(1);
                            followReturnSwitch.onSwitch(true);
                        }
                    }
                });
            }
        });
        followReturnDialog.show();
    }

    public void setParentCallback(FcStatus callback) {
        parentCallback = callback;
    }

    /**
     * Must be set before onReset or any focus change, because every query and command goes through
     * this controller.
     */
    public void setFlightController(ControlCommands controller) {
        flightController = controller;
    }

    public void setReturnController(FlightFacade controller) {
        returnController = controller;
    }

    public void setCalibrationActions(MenuListener callbacks) {
        calibrationActions = callbacks;
    }

    public void setLocationSource(MapVideoSwitcher callback) {
        locationSource = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compass calibration and both rocker images are forwarded to the MenuListener, each to a
        // different callback. The auto-set-home text opens its tip, and the reset button asks for
        // confirmation first.
        if (id == R.id.btn_compass_calibration) {
            calibrationActions.onMenuOpen();
        } else if (id == R.id.fc_rocker_exp_setting) {
            calibrationActions.onMenuClose();
        } else if (id == R.id.fc_rocker_sensitivity_setting) {
            calibrationActions.onMenuItemSelected();
        } else if (id == R.id.tv_auto_set_home) {
            showAutoSetHomeTip();
        } else if (id == R.id.x8_fc_btn_rest_params) {
            showResetParamsDialog();
        }
    }

    /**
     * Sends newLostAction. On success it selects the tab at lastLostAction, stores that index
     * under failsafeSettingKey and logs newLostAction. For example, a tab listener call with
     * lastSelect 0 sends 1 and stores 0.
     */
    private void saveLostAction(final int lostAction, final int newLostAction, final int lastLostAction) {

        flightController.setLostAction(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    disconnectTabs.setSelect(lastLostAction);
                    SPStoreManager.getInstance().saveInt(failsafeSettingKey, lastLostAction);
                    X8AppSettingLog.onChangeLostAciton(newLostAction);
                }
            }
        }, newLostAction);

    }

    /**
     * Only the unlimited dialog calls this, with 99000. On success the switch turns off and the
     * bar shows unlimited, consistent with the above-5000 rule used on reload.
     */
    private void setDistanceLimit(final float distanceLimit) {
        flightController.setDistanceLimit(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    DroneManager.getInstance().getFcManager().setDistanceLimit(distanceLimit);
                    distanceLimitBar.setSwitchButtonState(false);
                    distanceLimitBar.showUnlimited();
                }
            }
        }, distanceLimit);

    }

    /**
     * Called with 1000 when the limit switch is turned on. On success the value is cached, the
     * switch shows on and the bar shows the number.
     */
    private void restoreDistanceLimit(final float newDistance) {
        flightController.setDistanceLimit(new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object msg) {
                if (result.getSuccess()) {
                    DroneManager.getInstance().getFcManager().setDistanceLimit(newDistance);
                    distanceLimitBar.setSwitchButtonState(true);
                    distanceLimitBar.updateValue(newDistance, true);
                }
            }
        }, newDistance);

    }

    private void showMotorPatternDialog() {
        // The dialog is built once, and its listener refers to the field, so both buttons dismiss
        // this same instance.
        if (motorPatternDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_open_motor_pattern_title);
            String message = rootView.getContext().getString(R.string.x8_open_motor_pattern_hint);
            motorPatternDialog = new ConfirmDialog(rootView.getContext(), title, message, new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    motorPatternDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    setSportMode(1, false);
                    motorPatternDialog.dismiss();
                }
            });
        }
        motorPatternDialog.show();
    }

    /**
     * Confirming sends 0 and, on success, shows the lamp switch off. Cancelling leaves the switch
     * unchanged.
     */
    private void showPilotLampCloseDialog() {
        String title = getResString(R.string.x8_fc_item_pilot_lamp_close_title);
        String content = getResString(R.string.x8_fc_item_pilot_lamp_close_content);
        ConfirmDialog dialog = new ConfirmDialog(rootView.getContext(), title, content, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                flightController.setShort(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object msg) {
                        if (result.getSuccess()) {
                            pilotLampSwitch.setSwitchState(false);
                        }
                    }
                }, (short) 0);
            }
        });
        dialog.show();
    }

    private void updateMagneticLevel(AckGetSignalQuality msg) {
        // isRemoteEnabled is refreshed first. An error of 0 to 20 gives level 4, 21 to 40 gives
        // level 3, and anything else, including negatives and values above 40, gives level 2. For
        // example, 35 gives level 3, and remote disabled gives level 1.
        refreshState();
        if (isRemoteEnabled) {
            if (magneticFieldImage != null) {
                int errorPercent = msg.getErrorPercent();
                if (errorPercent >= 0 && errorPercent <= 20) {
                    magneticFieldImage.setImageLevel(4);
                } else if (errorPercent >= 21 && errorPercent <= 40) {
                    magneticFieldImage.setImageLevel(3);
                } else {
                    magneticFieldImage.setImageLevel(2);
                }
            }
        } else {
            magneticFieldImage.setImageLevel(1);
        }
    }

    public void setControlsEnabled(boolean enabled) {
        speedLimitBar.setEnabled(enabled);
        speedLimitBar.setViewEnable(enabled);

        noviceModeSwitch.setEnabled(enabled);
        // Flight modes 7 and 8 keep the return-height bar disabled even when enabling, matching
        // the rule in onWindowFocusChanged.
        if (DroneManager.getInstance().getFcManager().getFlightMode() == 7 || DroneManager.getInstance().getFcManager().getFlightMode() == 8) {
            returnHeightBar.setEnabled(false);
            returnHeightBar.setViewEnableByMode(false);
        } else {
            returnHeightBar.setEnabled(enabled);
            returnHeightBar.setViewEnable(enabled);
        }

        heightLimitBar.setEnabled(enabled);
        heightLimitBar.setViewEnable(enabled);

        magneticFieldImage.setEnabled(enabled);
        compassCalibrationButton.setEnabled(enabled);
        deviceLightBar.setEnabled(enabled);
        deviceLightBar.setViewEnable(enabled);
        distanceLimitBar.setEnabled(enabled);
        distanceLimitBar.setViewEnable(enabled);
        sportModeSwitch.setEnabled(enabled);
        disconnectTabs.setEnabled(enabled);
        autoSetHomeSwitch.setEnabled(enabled);

        followReturnSwitch.setEnabled(enabled);

        if (enabled) {
            noviceModeSwitch.setAlpha(1f);
            magneticFieldImage.setAlpha(1f);
            compassCalibrationButton.setAlpha(1f);
            disconnectTabs.setAlpha(1f);
            sportModeSwitch.setAlpha(1f);

            autoSetHomeSwitch.setAlpha(1f);
            followReturnSwitch.setAlpha(1f);
            // Enabling resets the icon to level 3 until updateMagneticLevel applies a real
            // reading.
            setMagneticLevel(3);
            // The distance bar's plus and minus buttons are hidden when the limit is unlimited
            // (above 5000) or novice mode is cached.
            boolean hidePlusMinus = DroneManager.getInstance().getFcManager().getDistanceLimit() > 5000 || DroneManager.getInstance().getFcManager().isNoviceMode();
            distanceLimitBar.setControlsVisibility(View.VISIBLE, hidePlusMinus);

            // Accurate landing is enabled only when isInMode is true. The pilot lamp switch is
            // always enabled here.
            if (isInMode()) {
                accurateLandingSwitch.setEnabled(true);
                accurateLandingSwitch.setAlpha(1f);
            } else {
                accurateLandingSwitch.setEnabled(false);
                accurateLandingSwitch.setAlpha(0.4f);
            }
            pilotLampSwitch.setEnabled(true);
            pilotLampSwitch.setAlpha(1f);
        } else {
            noviceModeSwitch.setAlpha(0.4f);
            magneticFieldImage.setAlpha(0.4f);
            compassCalibrationButton.setAlpha(0.4f);
            disconnectTabs.setAlpha(0.4f);
            sportModeSwitch.setAlpha(0.4f);
            accurateLandingSwitch.setEnabled(false);
            accurateLandingSwitch.setAlpha(0.4f);
            pilotLampSwitch.setEnabled(false);
            pilotLampSwitch.setAlpha(0.4f);
            setMagneticLevel(1);
            autoSetHomeSwitch.setAlpha(0.4f);
            followReturnSwitch.setAlpha(0.4f);
            boolean hidePlusMinus = DroneManager.getInstance().getFcManager().getDistanceLimit() > 5000 || DroneManager.getInstance().getFcManager().isNoviceMode();
            distanceLimitBar.setControlsVisibility(View.GONE, hidePlusMinus);
            distanceLimitBar.updateSwitchView();
        }
    }

    /**
     * Only levels 1 to 4 are applied. Any other value leaves the icon unchanged.
     */
    public void setMagneticLevel(int value) {
        switch (value) {
            case 1:
                magneticFieldImage.setImageLevel(1);
                break;
            case 2:
                magneticFieldImage.setImageLevel(2);
                break;
            case 3:
                magneticFieldImage.setImageLevel(3);
                break;
            case 4:
                magneticFieldImage.setImageLevel(4);
                break;
        }
    }

    private void ensureInitialized() {
        // Runs once per focus cycle: it enables every control, and if remote is enabled it sends
        // the full parameter and pilot-mode queries.
        if (initialized) return;
        initialized = true;
        refreshState();
        setControlsEnabled(true);

        if (isRemoteEnabled) {
            queryFcParams();
            queryPilotMode();
        }
    }

    public void showResetParamsDialog() {
        if (resetParamsDialog == null) {
            // This variant also takes the text of the confirm button. Confirming runs resetParams,
            // and cancelling does nothing.
            resetParamsDialog = new ConfirmDialog(rootView.getContext(),
                    rootView.getContext().getString(R.string.x8_fc_reset_params),
                    rootView.getContext().getString(R.string.x8_fc_reset_params_hint),
                    rootView.getContext().getString(R.string.x8_general_rest), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    resetParams();
                }
            });
        }
        resetParamsDialog.show();
    }

    public void refreshSliders() {
        // Speed range and height units are refreshed only when FcManager asks for it. The distance
        // bar is refreshed only once, in onReset.
        if (DroneManager.getInstance().getFcManager().isRangeRefreshNeeded()) {
            speedLimitBar.refreshRange();
            returnHeightBar.refreshUnit();
            heightLimitBar.refreshUnit();
        }
    }

    /**
     * Enables or disables both rocker images and dims the given view to 0.4 when disabled. Every
     * call shown passes the feeling-settings layout.
     */
    public void setRockerEnabled(View view, boolean enabled) {
        rockerSensitivityImage.setEnabled(enabled);
        rockerExpImage.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }

    @Override
    public void onHide() {
        if (itemView == null) return;
        // Hiding clears contentReady, so focus changes are ignored until the next onReset. Because
        // initialized is usually already true by then, normally only queryPilotMode sends
        // anything.
        itemView.setVisibility(View.GONE);
        contentReady = false;
        ensureInitialized();
        queryPilotMode();

    }
}
