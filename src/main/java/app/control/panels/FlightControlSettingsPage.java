/*
 * Builds and runs the flight-controller settings panel. It inflates its layout from a stub the
 * first time it is shown, wires up the sliders, switches and tabs, and turns each user action into
 * a command on the injected ControlCommands. A widget and the shared FcState change only when the
 * command's reply reports success. Data also flows the other way: registerStatusCallbacks and the
 * pilot-mode and fly-state queries push the drone's values into the widgets. bindView and the
 * setters must supply the stub, the controller, the facade, the map controller and the presenter
 * before the panel is shown through onDestroy. The inherited pagesFlag and recordFlag are read
 * after calls to loadSettings and decide which controls are usable.
 */
package app.control.panels;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.CustomMessageDialog;

import app.util.LogUtils;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.app.x8s21.widget.X8ValueSeakBarView;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.flow.ActionCallback;
import app.flow.BaseControlView;
import app.flow.BooleanCallback;
import app.flow.SettingsNavigator;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;

import app.model3.AckBrightness;
import app.model3.AckFloatValue;
import app.model3.AckNightLampState;
import app.model3.AckGetFcParam;
import app.model3.AutoCameraStateADV;
import app.model3.AckGetSignalQuality;
import app.model3.AckFcParamFlags;
import app.model3.AckLevelValue;
import app.model3.AckIntValue;
import app.model3.AckGetLostAction;
import app.model3.AckGetPilotMode;
import app.model3.AckPilotLampState;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.event.EventMessage;
import org.greenrobot.eventbus.EventBus;
import home.AutoSetHomeState;
import x8.control.base.DroneState;
import app.vehicle.VehicleMode;

import app.aircraft.DroneManager;

import app.midaro.panel.MapVideoController;

/**
 * Also acts as the click listener for compass calibration, the two rocker icons, the auto-set-home
 * text and the reset button. onClick tells them apart by view id.
 */
public class FlightControlSettingsPage extends BaseControlView implements View.OnClickListener {
    /**
     * Set through setFlightController. Nearly every read and write on this page goes through it,
     * so it must be set before the panel is shown or any control is touched.
     */
    private ControlCommands flightController;

    private DoubleButtonDialog resetParamsDialog;

    private ActionCallback presenter;

    private FlightFacade flyModeSource;

    private SettingsNavigator navigator;

    /**
     * Guards ensureInitialized so the status queries run only once while the panel stays visible.
     * onVisibilityChanged(false) clears it, so the next time the panel becomes visible the queries
     * run again.
     */
    private boolean initialized;

    private ViewStub statusViewStub;

    /**
     * Inflated root of the panel. It stays null until onDestroy inflates statusViewStub, and
     * initViews and closeUi return early while it is null.
     */
    private View fcItemView;

    private X8ValueSeakBarView speedLimitBar;

    private X8ValueSeakBarView returnHeightBar;

    private X8ValueSeakBarView deviceLightBar;

    private X8ValueSeakBarView heightLimitBar;

    private X8ValueSeakBarView distanceLimitBar;

    private ImageView magneticImage;

    private Button compassCalibrationButton;

    private X8TabHost disconnectMeasureTab;

    private X8TabHost nightLampTab;

    private SwitchButton noviceModeSwitch;

    private X8TabHost flyModeTab;

    private SwitchButton accurateLandingSwitch;

    private SwitchButton pilotLampSwitch;

    private SwitchButton remoteIdSwitch;

    private SwitchButton nightLampSwitch;

    private SwitchButton fpvHomeSwitch;

    private ImageView rockerExpSettingIcon;

    private ImageView rockerSensitivityIcon;

    private ImageButton returnDroneButton;

    private ImageButton returnPersonButton;

    private TextView autoSetHomeText;

    private SwitchButton autoSetHomeSwitch;

    private SwitchButton followReturnSwitch;

    private MapVideoController pilotModeSource;

    private LinearLayout feelingSettingLayout;

    private Context viewContext;

    private Button resetParamsButton;

    /**
     * Created the first time tab 2 of the fly-mode tab is picked and reused after that. Both of
     * its buttons dismiss it themselves.
     */
    DoubleButtonDialog motorPatternDialog = null;

    public final int indexZero = 0;
    public final int indexOne = 1;
    public final int indexTwo = 2;

    /**
     * Preference key holding the selected tab index of the lost-connection action. initViews reads
     * the same key as a literal.
     */
    public final String failsafeSettingKey = "failsafe_setting";

    FlightControlSettingsPage(View view) {
        super(view);
    }


    /**
     * Sends the slider value as the new speed limit. Only a successful reply disables the bar's
     * confirm button and stores the value in FcState; a failure leaves both unchanged.
     */
    private X8ValueSeakBarView.ConfirmListener speedLimitListener = new X8ValueSeakBarView.ConfirmListener() {
        @Override
        public void onConfirm(float speedLimit) {
            flightController.setSpeedLimit((cmdResult, entity) -> {
                if (cmdResult.getSuccess()) {
                    speedLimitBar.setImbConfirmEnable(false);
                    DroneManager.getInstance().getFcState().setSpeedLimit(speedLimit);
                }
            }, speedLimit);
        }
    };

    /**
     * Confirming on the distance bar goes through requestDistanceLimitFromBar, which also writes
     * the value into the bar's limit display.
     */
    private X8ValueSeakBarView.ConfirmListener distanceLimitListener =
            distance -> requestDistanceLimitFromBar(distance);

    /**
     * Sends the confirmed return height. On success FcState takes the value and the bar's confirm
     * button is disabled, in that order.
     */
    private X8ValueSeakBarView.ConfirmListener returnHeightListener = new X8ValueSeakBarView.ConfirmListener() {
        @Override
        public void onConfirm(float returnHeight) {
            flightController.setReturnHeight((cmdResult, entity) -> {
                if (cmdResult.getSuccess()) {
                    DroneManager.getInstance().getFcState().setReturnHeight(returnHeight);
                    returnHeightBar.setImbConfirmEnable(false);
                }
            }, returnHeight);
        }
    };

    /**
     * Goes through onHeightLimitChanged, which adds a confirmation dialog for heights above 120
     * before anything is sent.
     */
    private X8ValueSeakBarView.ConfirmListener heightLimitListener = height -> onHeightLimitChanged(height);

    /**
     * Sends the distance and, on success, shows the bar as unlimited with its switch off. Its only
     * caller passes 99000, which is above the 5000 threshold that refreshNormalBars and
     * refreshNoviceBars treat as unlimited, so a later refresh keeps the same display.
     */
    private void requestDistanceLimitOff(float distance) {
        flightController.setDistanceLimit((cmdResult, entity) ->
                applyDistanceLimitConfirmed(distance, cmdResult, entity), distance);
    }

    private void applyDistanceLimitConfirmed(float distance, CmdResult cmdResult, Object entity) {
        if (cmdResult.getSuccess()) {
            DroneManager.getInstance().getFcState().setDistanceLimit(distance);
            distanceLimitBar.setSwitchButtonState(false);
            distanceLimitBar.showUnlimited();
        }
    }

    /**
     * Used when the distance bar's switch reports off. It sends the given distance (1000 from that
     * listener) and, on success, turns the switch on and shows the value as a finite limit.
     */
    private void requestDistanceLimit(float distance) {
        flightController.setDistanceLimit((cmdResult, entity) -> {
            if (cmdResult.getSuccess()) {
                DroneManager.getInstance().getFcState().setDistanceLimit(distance);
                distanceLimitBar.setSwitchButtonState(true);
                distanceLimitBar.setLimitValue(distance, true);
            }
        }, distance);
    }

    /**
     * Calls loadSettings before reading pagesFlag. With the flag set, the error percent picks the
     * image level: 15 gives 4, 30 gives 3, and 55 or any negative value gives 2. With the flag
     * clear the level is always 1, whatever the signal quality.
     */
    private void updateMagneticLevel(AckGetSignalQuality signalQuality) {
        loadSettings();

        if (pagesFlag) {
            if (this.magneticImage != null) {
                int carrierNoise = signalQuality.getErrorPercent();
                if (carrierNoise >= 0 && carrierNoise <= 20) {
                    this.magneticImage.setImageLevel(4);
                } else if (carrierNoise >= 21 && carrierNoise <= 40) {
                    this.magneticImage.setImageLevel(3);
                } else {
                    this.magneticImage.setImageLevel(2);
                }
            }
        } else {
            this.magneticImage.setImageLevel(1);
        }
    }

    /**
     * The right button passes the switch value on to sendAccurateLanding. The left button sends
     * nothing, so the switch keeps its previous state.
     */
    private void showAccurateLandingDialog(Boolean on) {

        String title = getStringById(R.string.x8s21_fc_item_accurate_landing_title);
        String content = getStringById(R.string.x8s21_fc_item_accurate_landing_content);
        String cancel = getStringById(R.string.x8s21_fc_item_accurate_landing_confirm);
        String confirm = getStringById(R.string.x8s21_fc_item_accurate_landing_cancel);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, confirm, cancel, new DoubleButtonDialog.ButtonListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                sendAccurateLanding(on);
            }
        }))
                .show();
    }

    /**
     * The switch ends up in the state opposite to on. False sends through addBatteryListener and
     * sets the switch on; true sends through queryLocation and sets it off. Each happens only
     * after a successful reply, and the new state is logged through X8AppSettingLog.
     */
    private void sendAccurateLanding(boolean on) {
        if (!on) {
            flightController.addBatteryListener((cmdResult, entity) -> {
                if (cmdResult.getSuccess()) {
                    this.accurateLandingSwitch.setSwitchState(true);
                    X8AppSettingLog.onChangeAccurateLanding(true);
                }
            });
        } else {
            flightController.queryLocation((cmdResult, entity) -> {
                if (cmdResult.getSuccess()) {
                    this.accurateLandingSwitch.setSwitchState(false);
                    X8AppSettingLog.onChangeAccurateLanding(false);
                }
            });
        }
    }

    /**
     * Asks before sending queryByIndex(1). Only on success is FcState's followAB set to 1 and the
     * switch turned on. Cancelling sends nothing. The on argument is not read here.
     */
    private void showFollowReturnDialog(boolean on) {
        String title = this.rootView.getContext().getString(R.string.x8_fc_item_follow_return_title);
        String content = this.rootView.getContext().getString(R.string.x8_fc_item_follow_return_msg);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                flightController.queryByIndex(1, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult cmdResult, Object entity) {
                        if (cmdResult.getSuccess()) {
                            DroneManager.getInstance().getFcState().setFollowAB(1);
                            followReturnSwitch.onSwitch(true);
                        }
                    }
                });
            }
        }))
                .show();
    }


    /**
     * Confirms removing the distance limit. The right button sends 99000 through
     * requestDistanceLimitOff, which the refresh methods display as unlimited because it is above
     * 5000.
     */
    private void showDistanceLimitDialog() {
        String title = this.rootView.getContext().getString(R.string.x8_fc_item_distance_limit);
        String content = this.rootView.getContext().getString(R.string.x8_fc_fly_distance_limit_msg);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                requestDistanceLimitOff(99000f);
            }
        }))
                .show();
    }

    /**
     * Tab 2 of the fly-mode tab needs this confirmation. Cancelling re-runs
     * registerFlyStateCallback, so the tab is set again from the drone's flag reply instead of
     * staying on the tapped tab. Confirming sends mode 2 through setFlyMode.
     */
    private void showMotorPatternDialog() {
        if (this.motorPatternDialog == null) {
            String title = this.rootView.getContext().getString(R.string.x8_open_motor_pattern_title);
            String content = this.rootView.getContext().getString(R.string.x8_open_motor_pattern_hint);
            this.motorPatternDialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
                public void onLeftClick() {
                    registerFlyStateCallback();
                    motorPatternDialog.dismiss();
                }

                public void onRightClick() {
                    setFlyMode(2);
                    motorPatternDialog.dismiss();
                }
            });
        }
        this.motorPatternDialog.show();
    }

    /**
     * Confirmation for the night-lamp switch. Confirming sends setShort(0), and only a success
     * turns nightLampSwitch off. The other lamp switch uses showPilotLampDialog with the same
     * strings.
     */
    private void showPilotLampCloseDialog() {

        String title = getStringById(R.string.x8_fc_item_pilot_lamp_close_title);
        String content = getStringById(R.string.x8_fc_item_pilot_lamp_close_content);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                flightController.setShort((cmdResult, entity) -> {
                    if (cmdResult.getSuccess()) {
                        nightLampSwitch.setSwitchState(false);
                    }
                }, (short) 0);
            }
        }))
                .show();
    }

    /**
     * Same dialog text as showPilotLampCloseDialog, but a successful setShort(0) turns
     * pilotLampSwitch off instead of nightLampSwitch.
     */
    private void showPilotLampDialog() {

        String title = getStringById(R.string.x8_fc_item_pilot_lamp_close_title);
        String content = getStringById(R.string.x8_fc_item_pilot_lamp_close_content);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                flightController.setShort((cmdResult, entity) -> {
                    if (cmdResult.getSuccess()) {
                        pilotLampSwitch.setSwitchState(false);
                    }
                }, (short) 0);
            }
        }))
                .show();
    }

    /**
     * Runs when the drone reports a non-zero pilot mode. It clears the DroneState ready flag and
     * unlocks the return-height bar, the height-limit bar and the feeling layout (0 is
     * View.VISIBLE). It then fills the sliders from FcState, through refreshNoviceBars when
     * motor-pattern mode is on so that the speed bar stays locked at 18.
     */
    private void enterNormalModeUi() {
        DroneState.getInstance().setReady(false);
        refreshSpeedBar();
        this.returnHeightBar.setEnabled(true);
        this.returnHeightBar.setEnableClick(true);
        this.returnHeightBar.setImgMenuVisiable(0);
        this.returnHeightBar.setVisibility(0);
        this.heightLimitBar.setEnabled(true);
        this.heightLimitBar.setEnableClick(true);
        this.heightLimitBar.setImgMenuVisiable(0);
        this.heightLimitBar.setVisibility(0);
        setFeelingLayoutEnabled(this.feelingSettingLayout, true);

        if (DroneManager.getInstance().getFcState().isMotorPatternMode()) {
            refreshNoviceBars();
        } else {
            refreshNormalBars();
        }

        this.noviceModeSwitch.setSwitchState(false);
    }

    /**
     * Tabs 1 and 2 ask for confirmation first; any other tab is sent at once as byte 2. So tab 1
     * sends 1, tab 2 sends 0 and tab 0 sends 2. The night-lamp state query in onDestroy maps state
     * 0 to tab 2 and state 2 to tab 0, and anything else to tab 1, so each byte reads back as the
     * tab that sent it.
     */
    private void showNightLampDialog(final int select) {
        String title = "";
        String content = "";
        int flag;

        if (select == 1) {
            title = getStringById(R.string.x8s21_night_lamp_light_title);
            content = getStringById(R.string.x8s21_night_lamp_light_tips);
            flag = 1;
        } else if (select == 2) {
            title = getStringById(R.string.x8s21_night_lamp_auto_title);
            content = getStringById(R.string.x8s21_night_lamp_auto_tips);
            flag = 0;
        } else {
            final int finalselect = select;
            ControlCommands.getInstance().setByte((byte) 2, (cmdResult, entity) -> onNightLampSetResult(finalselect, cmdResult, entity));
            return;
        }
        final int lampFlag = flag;
        final int mode = select;
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                ControlCommands.getInstance().setByte((byte) lampFlag, (cmdResult, entity) -> onNightLampResult(mode, cmdResult, entity));
            }
        }))
                .show();
    }

    /**
     * The message depends on the action: 1 uses the hover text, 2 the leading text, and any other
     * value the back text. Touching outside cannot close the dialog, so the tab keeps its old
     * selection until a button is pressed.
     */
    private void showLostActionDialog(int oldPosition, int lostAction, int select) {
        String title = this.rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_title);
        String content = null;
        if (lostAction == 1) {
            content = this.rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_hover);
        } else if (lostAction == 2) {
            content = this.rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_leading);
        } else {
            content = this.rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_back);
        }
        DoubleButtonDialog dialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                requestLostAction(oldPosition, lostAction, select);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Built once and reused. Only the right button runs resetParams.
     */
    private void showResetParamsDialog() {
        if (resetParamsDialog == null) {
            String title = this.rootView.getContext().getString(R.string.x8_fc_reset_params);
            String content = this.rootView.getContext().getString(R.string.x8_fc_reset_params_hint);
            String confirm = this.rootView.getContext().getString(R.string.x8_general_rest);
            resetParamsDialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, confirm, new DoubleButtonDialog.ButtonListener() {
                public void onLeftClick() {
                }

                public void onRightClick() {
                    resetParams();
                }
            });
        }
        this.resetParamsDialog.show();
    }

    /**
     * Sets DroneState's low-power return and landing flags before sending queryAll. On success it
     * re-runs the status and pilot-mode queries and shows a toast, then calls refreshNormalBars
     * after 1000 ms so the sliders show the FcState values. On failure it only shows the failure
     * toast.
     */
    private void resetParams() {
        DroneState.getInstance().setLowPowerReturn(true);
        DroneState.getInstance().setLowPowerLanding(true);
        flightController.queryAll(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object entity) {
                if (cmdResult.getSuccess()) {
                    registerStatusCallbacks();
                    registerPilotModeCallback();

                    X8ToastUtil.showToast(viewContext, viewContext.getString(R.string.x8_general_rest_paramters_success), Toast.LENGTH_LONG);
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshNormalBars();
                        }
                    }, 1000);

                } else {
                    X8ToastUtil.showToast(viewContext, viewContext.getString(R.string.x8_fc_reset_params_hint_failed), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Expand listener of the speed bar. Like the other four bar listeners, it collapses every bar
     * except its own so that only one is open. The distance bar is collapsed only when isExpanded
     * reports true.
     */
    private void hideSpeedBars(boolean expanded) {
        this.returnHeightBar.collapse();
        this.deviceLightBar.collapse();
        this.heightLimitBar.collapse();
        if (this.distanceLimitBar.isExpanded()) {
            this.distanceLimitBar.collapse();
        }
    }

    /**
     * Expand listener of the device-light bar. It collapses the return-height, speed and
     * height-limit bars, and the distance bar if it is expanded.
     */
    private void hideLimitBars(boolean expanded) {
        this.returnHeightBar.collapse();
        this.speedLimitBar.collapse();
        this.heightLimitBar.collapse();
        if (this.distanceLimitBar.isExpanded()) {
            this.distanceLimitBar.collapse();
        }
    }

    /**
     * Expand listener of the return-height bar. It collapses the speed, device-light and
     * height-limit bars, and the distance bar if it is expanded.
     */
    private void hideSpeedAndTiltBars(boolean expanded) {
        this.speedLimitBar.collapse();
        this.deviceLightBar.collapse();
        this.heightLimitBar.collapse();
        if (this.distanceLimitBar.isExpanded()) {
            this.distanceLimitBar.collapse();
        }
    }

    /**
     * Must run after onDestroy has found every view, because it returns early while fcItemView is
     * null and otherwise uses the widget fields directly.
     */
    @Override
    public void initViews() {
        if (this.fcItemView == null) {
            return;
        }
        // Restores the last saved lost-action tab, with 2 as the default when nothing has been
        // stored. Tab 2 matches action value 0 in onLostActionSelected.
        int value = SPStoreManager.getInstance().getInt("failsafe_setting", 2);
        this.disconnectMeasureTab.setSelect(value);
        this.disconnectMeasureTab.setOnSelectListener((position, tabText, oldPosition) ->
                onLostActionSelected(position, tabText, oldPosition));

        compassCalibrationButton.setOnClickListener(this);

        this.speedLimitBar.setListener(expanded -> FlightControlSettingsPage.this.hideSpeedBars(expanded));

        this.returnHeightBar.setListener(expanded -> FlightControlSettingsPage.this.hideSpeedAndTiltBars(expanded));
        this.deviceLightBar.setListener(expanded -> FlightControlSettingsPage.this.hideLimitBars(expanded));
        this.heightLimitBar.setListener(new BooleanCallback() {
            public void onResult(boolean expanded) {
                FlightControlSettingsPage.this.returnHeightBar.collapse();
                FlightControlSettingsPage.this.speedLimitBar.collapse();
                FlightControlSettingsPage.this.deviceLightBar.collapse();
                if (FlightControlSettingsPage.this.distanceLimitBar.isExpanded()) {
                    FlightControlSettingsPage.this.distanceLimitBar.collapse();
                }
            }
        });
        this.distanceLimitBar.setListener(new BooleanCallback() {
            public void onResult(boolean expanded) {
                FlightControlSettingsPage.this.returnHeightBar.collapse();
                FlightControlSettingsPage.this.speedLimitBar.collapse();
                FlightControlSettingsPage.this.deviceLightBar.collapse();
                FlightControlSettingsPage.this.heightLimitBar.collapse();
            }
        });
        this.accurateLandingSwitch.setOnSwitchListener((view, on) ->
                onAccurateLandingSwitch(view, on));

        this.pilotLampSwitch.setOnSwitchListener((view, on) ->
                onPilotLampSwitch(view, on));

        this.nightLampSwitch.setOnSwitchListener((view, on) ->
                onNightLampSwitch(view, on));

        // The switch is set opposite to the value passed in: on sends byte 0 and turns it off, off
        // sends byte 1 and turns it on. The state changes only after a successful reply.
        this.remoteIdSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                if (on) {
                    flightController.setBattery(new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object entity) {
                            if (cmdResult.getSuccess()) {
                                remoteIdSwitch.setSwitchState(false);
                            }
                        }
                    }, (byte) 0);
                } else {
                    flightController.setBattery(new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object entity) {
                            if (cmdResult.getSuccess()) {
                                remoteIdSwitch.setSwitchState(true);
                            }
                        }
                    }, (byte) 1);
                }
            }
        });

        // Refused with a toast while recordFlag is set after loadSettings. Otherwise on sends
        // pilot mode 2 and off sends 0. requestPilotMode then sets the switch from the mode that
        // was sent.
        this.noviceModeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                loadSettings();
                if (recordFlag) {
                    X8ToastUtil.showToast(viewContext, viewContext.getString(R.string.x8_fc_item_novice_mode_disable_message), Toast.LENGTH_LONG);
                    return;
                }
                if (on) {
                    requestPilotMode((byte) 2, false);
                } else {
                    requestPilotMode((byte) 0, false);
                }
            }
        });

        this.returnDroneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onReturnButtonClicked(0);
            }
        });

        this.returnPersonButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onReturnButtonClicked(1);
            }
        });

        // While the novice switch is on, the tab refuses changes with a toast and sends no
        // command.
        this.flyModeTab.setOnSelectListener(new X8TabHost.OnTabSelectListener() {
            public void onTabSelected(int position, String tabText, int oldPosition) {
                if (FlightControlSettingsPage.this.noviceModeSwitch.getToggleOn()) {
                    X8ToastUtil.showToast(viewContext,
                            viewContext.getString(R.string.x8_fc_item_novice_mode_disable_message), Toast.LENGTH_LONG);
                    return;
                }
                onFlyModeSelected(position);
            }
        });

        this.autoSetHomeText.setOnClickListener(this);

        // On sends queryId(0) and turns the switch off; off sends queryId(1) and turns it on. The
        // change is logged with the new state, and only after success.
        this.autoSetHomeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                if (on) {
                    flightController.queryId(0, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object entity) {
                            if (cmdResult.getSuccess()) {
                                autoSetHomeSwitch.onSwitch(false);
                                X8AppSettingLog.noChangeFollowRP(false);
                            }
                        }
                    });
                } else {
                    flightController.queryId(1, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object entity) {
                            if (cmdResult.getSuccess()) {
                                autoSetHomeSwitch.onSwitch(true);
                                X8AppSettingLog.noChangeFollowRP(true);
                            }
                        }
                    });

                }
            }
        });

        // Turning off the stored follow setting is sent at once with queryByIndex(0), which sets
        // followAB to 0. Turning it on goes through showFollowReturnDialog.
        this.followReturnSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                if (on) {
                    flightController.queryByIndex(0, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult cmdResult, Object entity) {
                            if (cmdResult.getSuccess()) {
                                DroneManager.getInstance().getFcState().setFollowAB(0);
                                followReturnSwitch.onSwitch(false);
                            }
                        }
                    });
                } else {
                    showFollowReturnDialog(on);
                }
            }
        });

        // Switch reporting on asks before removing the limit (99000). Switch reporting off sends a
        // 1000 limit straight away.
        this.distanceLimitBar.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            public void onSwitch(View view, boolean on) {
                if (on) {
                    showDistanceLimitDialog();
                } else {
                    requestDistanceLimit(1000f);
                }
            }
        });
        this.nightLampTab.setOnSelectListener((position, tabText, oldPosition) ->
                onNightLampSelected(position, tabText, oldPosition));
        this.fpvHomeSwitch.setOnSwitchListener((view, on) ->
                onFpvHomeSwitch(view, on));
    }

    /**
     * The value passed in is inverted, applied to the switch, saved under the preference key and
     * posted on EventBus under the same key. Any subscriber then gets the same state that
     * onDestroy will restore on the next show.
     */
    private void onFpvHomeSwitch(View view, boolean on) {
        on = !on;
        this.fpvHomeSwitch.setSwitchState(on);

        SPStoreManager.getInstance().saveBoolean("x8s21_show_fpv_home_point", on);
        EventBus.getDefault().post(new EventMessage<>("x8s21_show_fpv_home_point", on));
    }

    /**
     * Enables or disables both rocker icons and dims the given view to alpha 0.4 when disabled, or
     * restores it to 1.0 when enabled.
     */
    private void setFeelingLayoutEnabled(View view, boolean enabled) {
        this.rockerSensitivityIcon.setEnabled(enabled);
        this.rockerExpSettingIcon.setEnabled(enabled);
        float f = 0.4F;
        if (enabled) {
            f = 1.0F;
        }
        view.setAlpha(f);
    }

    /**
     * Mode 2 sends queryConfig(7, 1), mode 0 sends (8, 1), and any other mode sends (8, 0).
     * registerFlyStateCallback reads bit 7 back as tab 2 and bit 8 as tab 0. On success the tab is
     * selected and the speed-limit read is registered again.
     */
    private void setFlyMode(final int mode) {
        ResultCallback2<Object> callback = new ResultCallback2<Object>() {
            public void onResult(CmdResult cmdResult, Object entity) {
                LogUtils.logVerbose("setFlyMode", "set droneFlyMode result " + cmdResult.success);
                if (cmdResult.success) {
                    flyModeTab.setSelect(mode);
                    registerFlyModeCallback();
                }
            }
        };
        if (mode == 2) {
            ControlCommands.getInstance().queryConfig(7, 1, callback);
        } else if (mode == 0) {
            ControlCommands.getInstance().queryConfig(8, 1, callback);
        } else {
            ControlCommands.getInstance().queryConfig(8, 0, callback);
        }
    }

    /**
     * Tab 2 needs showMotorPatternDialog; every other tab is sent directly.
     */
    private void onFlyModeSelected(int mode) {
        if (mode == 2) {
            showMotorPatternDialog();
            return;
        }
        setFlyMode(mode);
    }


    /**
     * Refuses with a toast when FcState has no GPS flag, and returns silently when the map is not
     * ready. Type 0 sends the drone's own coordinates. Other types send the phone location, read
     * as latitude at index 0 and longitude at index 1. The failure toast appears only when the
     * reply carries no entity.
     */
    public void sendReturnHome(int type) {
        if (!DroneManager.getInstance().getFcState().getGpsFlag()) {
            X8ToastUtil.showToast(this.rootView.getContext(), getStringById(R.string.x8_general_return_gps_failed), Toast.LENGTH_SHORT);
            return;
        } else if (!pilotModeSource.getMapView().isMapReady()) {
            return;
        }
        float gpsAccuracy = DroneManager.getInstance().getFcState().getGpsInfo().getAccuracy();
        float mapAccuracy = pilotModeSource.getMapView().getAccuracy();
        double lng, lat;

        if (type == 0) {
            lat = DroneManager.getInstance().getFcState().getLatitude();
            lng = DroneManager.getInstance().getFcState().getLongitude();
        } else {
            double[] phoneLocation = pilotModeSource.getMapView().getPhoneLocation();

            if (phoneLocation == null) {
                X8ToastUtil.showToast(this.rootView.getContext(),
                        getStringById(R.string.x8_general_return_person_failed),
                        Toast.LENGTH_SHORT);
                return;
            }
            lat = phoneLocation[0];
            lng = phoneLocation[1];
        }

        this.flyModeSource.sendPositionTelemetry(gpsAccuracy,
                lat, lng, type, mapAccuracy,
                new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult cmdResult, Object entity) {

                        if (type == 0) {
                            if (cmdResult.getSuccess()) {
                                X8ToastUtil.showToast(rootView.getContext(), getStringById(R.string.x8_general_return_drone), Toast.LENGTH_SHORT);
                            } else {
                                if (entity == null) {
                                    X8ToastUtil.showToast(rootView.getContext(), getStringById(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            if (cmdResult.getSuccess()) {
                                X8ToastUtil.showToast(rootView.getContext(), getStringById(R.string.x8_general_return_person), Toast.LENGTH_SHORT);
                            } else {
                                if (entity == null) {
                                    X8ToastUtil.showToast(rootView.getContext(), getStringById(R.string.x8_general_return_failed), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Hides the panel and clears visibleFlag, so onVisibilityChanged returns at once afterwards.
     * It still makes sure the status queries have run and asks for the pilot mode again.
     */
    @Override
    public void closeUi() {
        if (this.fcItemView == null) {
            return;
        }
        this.fcItemView.setVisibility(View.GONE);
        this.visibleFlag = false;
        ensureInitialized();
        registerPilotModeCallback();
    }

    /**
     * Does nothing unless onDestroy has set visibleFlag. When the panel becomes visible, control
     * model 7 or 8 locks the return-height bar and any other model unlocks it; when it becomes
     * hidden, every control is disabled. The checks that follow run on each call while the flag is
     * set.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (!this.visibleFlag) {
            return;
        } else if (this.fcItemView != null) {
            if (isVisible) {
                ensureInitialized();
                if (DroneManager.getInstance().getFcState().getNavigation().getCtrlModel() == 7
                        || DroneManager.getInstance().getFcState().getNavigation().getCtrlModel() == 8) {
                    this.returnHeightBar.setEnabled(false);
                    this.returnHeightBar.setViewEnableByMode(false);

                } else {
                    this.returnHeightBar.setEnabled(true);
                    this.returnHeightBar.setViewEnableByMode(true);
                }
            } else {
                disableControls();
            }
        }

        // Lets the next visible call of ensureInitialized run the status queries again.
        if (!isVisible) {
            this.initialized = false;
        }

        if (DroneManager.getInstance().getFcState().getSignalQuality() != null) {
            updateMagneticLevel(DroneManager.getInstance().getFcState().getSignalQuality());
        }
        loadSettings();
        // The return-to-drone and return-to-phone buttons are usable only when both inherited
        // flags are set; otherwise they are dimmed to 0.4 and disabled.
        if (pagesFlag && recordFlag) {
            returnDroneButton.setAlpha(1.0F);
            returnDroneButton.setEnabled(true);
            returnPersonButton.setAlpha(1.0F);
            returnPersonButton.setEnabled(true);
        } else {
            returnDroneButton.setAlpha(0.4F);
            returnDroneButton.setEnabled(false);
            returnPersonButton.setAlpha(0.4F);
            returnPersonButton.setEnabled(false);
        }

        // In the control mode matching VehicleMode.VCM_RTH, and whenever the novice switch is on
        // or missing, the return-height bar cannot be tapped.
        if (returnHeightBar != null) {
            if (DroneManager.getInstance().getFcState().getNavigation().getCtrlModel() == VehicleMode.VCM_RTH.ordinal()) {
                returnHeightBar.setEnableClick(false);
            } else if (noviceModeSwitch != null && !noviceModeSwitch.getToggleOn()) {
                returnHeightBar.setEnableClick(true);
            } else {
                returnHeightBar.setEnableClick(false);
            }
        }

        // The reset button needs both FcState's canChangeSettings and a visible panel.
        boolean l = DroneManager.getInstance().getFcState().canChangeSettings();
        resetParamsButton.setEnabled(l && isVisible);
        resetParamsButton.setAlpha(l && isVisible ? 1.0f : 0.4F);

        // The night-lamp tab is usable only while a camera controller exists and reports that it
        // is not idle.
        AutoCameraStateADV stateAdv = DroneManager.getInstance().getCameraManager().getController();

        if (stateAdv != null && !stateAdv.isIdle()) {
            nightLampTab.setAlpha(1.0F);
            nightLampTab.setEnabled(true);
        } else {
            nightLampTab.setAlpha(0.4F);
            nightLampTab.setEnabled(false);
        }
    }

    /**
     * Runs once per visible period. The status and pilot-mode queries are sent only when pagesFlag
     * is set after loadSettings, but the controls are enabled either way.
     */
    private void ensureInitialized() {
        if (initialized) {
            return;
        }
        this.initialized = true;
        loadSettings();
        setControlsEnabled(true);
        if (pagesFlag) {
            this.registerStatusCallbacks();
            registerPilotModeCallback();
        }
    }

    /**
     * Despite its name, this method shows the panel. On the first call it inflates statusViewStub,
     * finds every widget, attaches the confirm listeners and calls initViews. Each call then sets
     * visibleFlag, updates units, shows the view and fills the controls from FcState. It needs
     * bindView to have stored the stub first.
     */
    @Override
    public void onDestroy() {
        if (this.fcItemView == null) {
            this.fcItemView = this.statusViewStub.inflate().findViewById(R.id.x8_rl_main_fc_item);
            this.speedLimitBar = this.fcItemView.findViewById(R.id.vsb_speed_limit);
            ((X8ValueSeakBarView) this.speedLimitBar).updateSpeedUnit();
            ((X8ValueSeakBarView) this.speedLimitBar).setConfirmListener(this.speedLimitListener);

            this.distanceLimitBar = this.fcItemView.findViewById(R.id.vsb_distance_limit);
            ((X8ValueSeakBarView) this.distanceLimitBar).updateSpeedUnit();
            ((X8ValueSeakBarView) this.distanceLimitBar).setConfirmListener(this.distanceLimitListener);
            ((X8ValueSeakBarView) this.distanceLimitBar).setSwitchButtonVisibility(View.VISIBLE);

            this.noviceModeSwitch = this.fcItemView.findViewById(R.id.swb_novice_mode);
            this.flyModeTab = (X8TabHost) this.fcItemView.findViewById(R.id.th_fly_mode);
            this.feelingSettingLayout = this.fcItemView.findViewById(R.id.ll_feeling_setting);

            this.returnHeightBar = this.fcItemView.findViewById(R.id.vsb_return_height_limit);
            ((X8ValueSeakBarView) this.returnHeightBar).setConfirmListener(this.returnHeightListener);

            this.heightLimitBar = this.fcItemView.findViewById(R.id.vsb_height_limit);
            ((X8ValueSeakBarView) this.heightLimitBar).setConfirmListener(this.heightLimitListener);

            this.magneticImage = this.fcItemView.findViewById(R.id.img_magnetic_field);

            this.compassCalibrationButton = this.fcItemView.findViewById(R.id.btn_compass_calibration);
            this.deviceLightBar = this.fcItemView.findViewById(R.id.vsb_device_light);

            this.disconnectMeasureTab = this.fcItemView.findViewById(R.id.th_disconnect_measure);
            this.disconnectMeasureTab.setAlpha(0.4F);

            this.nightLampTab = this.fcItemView.findViewById(R.id.tabHostNightLamp);
            this.nightLampTab.setAlpha(0.4F);
            this.nightLampTab.setEnabled(false);

            this.accurateLandingSwitch = this.fcItemView.findViewById(R.id.swb_accurate_landing);
            this.pilotLampSwitch = this.fcItemView.findViewById(R.id.switch_button_pilot_lamp);
            this.nightLampSwitch = this.fcItemView.findViewById(R.id.switch_button_night_lamp);
            this.remoteIdSwitch = this.fcItemView.findViewById(R.id.switch_button_remote_id);
            this.fpvHomeSwitch = this.fcItemView.findViewById(R.id.switch_button_fpv_home);

            this.rockerExpSettingIcon = this.fcItemView.findViewById(R.id.fc_rocker_exp_setting);
            this.rockerSensitivityIcon = this.fcItemView.findViewById(R.id.fc_rocker_sensitivity_setting);
            this.returnDroneButton = this.fcItemView.findViewById(R.id.btn_return_drone);
            this.returnPersonButton = this.fcItemView.findViewById(R.id.btn_return_person);
            this.rockerExpSettingIcon.setOnClickListener(this);
            this.rockerSensitivityIcon.setOnClickListener(this);
            this.autoSetHomeText = this.fcItemView.findViewById(R.id.tv_auto_set_home);
            this.autoSetHomeSwitch = this.fcItemView.findViewById(R.id.swb_auto_set_home);
            this.followReturnSwitch = this.fcItemView.findViewById(R.id.swb_set_follow_return);

            this.resetParamsButton = this.fcItemView.findViewById(R.id.x8_fc_btn_rest_params);
            this.resetParamsButton.setOnClickListener(this);
            // Called only after every widget field above has been assigned, because initViews uses
            // them without null checks.
            initViews();
        }
        this.visibleFlag = true;
        refreshSliders();
        this.fcItemView.setVisibility(View.VISIBLE);
        loadSettings();
        // With pagesFlag set, pilot mode locks the novice controls and the fly-mode tab. Otherwise
        // the sliders come from FcState, and motor-pattern mode also selects tab 2. Without the
        // flag, the magnetic image drops to level 1 and every control is disabled.
        if (pagesFlag) {
            if (DroneManager.getInstance().getFcState().getSignalQuality() != null) {
                updateMagneticLevel(DroneManager.getInstance().getFcState().getSignalQuality());
            }
            if (DroneManager.getInstance().getFcState().isPilotMode()) {
                this.noviceModeSwitch.onSwitch(true);
                applyPilotMode(0);
                flyModeTab.setEnabled(false);
            } else {
                flyModeTab.setEnabled(true);
                if (DroneManager.getInstance().getFcState().isMotorPatternMode()) {
                    refreshNoviceBars();
                    flyModeTab.setSelect(2);
                } else {
                    refreshNormalBars();
                }
            }

            if (pagesFlag) {
                if (isConnected()) {
                    this.accurateLandingSwitch.setEnabled(true);
                    this.accurateLandingSwitch.setAlpha(1.0F);
                } else {
                    this.accurateLandingSwitch.setEnabled(false);
                    this.accurateLandingSwitch.setAlpha(0.4F);
                }
            }
            this.accurateLandingSwitch.setSwitchState(DroneManager.getInstance().getFcState().isAccurateLanding());
        } else {
            this.magneticImage.setImageLevel(1);
            setControlsEnabled(false);
        }

        if (pagesFlag && recordFlag) {
            returnDroneButton.setAlpha(1.0F);
            returnDroneButton.setEnabled(true);
            returnPersonButton.setAlpha(1.0F);
            returnPersonButton.setEnabled(true);
        } else {
            returnDroneButton.setAlpha(0.4F);
            returnDroneButton.setEnabled(false);
            returnPersonButton.setAlpha(0.4F);
            returnPersonButton.setEnabled(false);
        }

        // The FPV home switch defaults to on when the preference has never been saved.
        if (SPStoreManager.getInstance().getBoolean("x8s21_show_fpv_home_point", true)) {
            this.fpvHomeSwitch.setSwitchState(true, false);
        } else {
            this.fpvHomeSwitch.setSwitchState(false, false);
        }

        // Reads the night-lamp state on every show. State 0 selects tab 2 and state 2 selects tab
        // 0; anything else selects tab 1. A failed reply leaves the tab unchanged.
        ControlCommands.getInstance().queryPhoto(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object entity) {
                if (!cmdResult.success) {
                    return;
                }
                AckNightLampState ackNightLampState = (AckNightLampState) entity;
                LogUtils.logVerbose("lamp", "获取补光灯状态：" + ackNightLampState.toString());

                if (ackNightLampState.getLampState() == 0) {
                    nightLampTab.setSelect(2);
                } else if (ackNightLampState.getLampState() == 2) {
                    nightLampTab.setSelect(0);
                } else {
                    nightLampTab.setSelect(1);
                }
            }
        });
    }

    /**
     * Nothing happens in pilot mode. With paramInt 0, motor pattern pins the speed bar at 16 and
     * locks it; paramBoolean2 true returns without changes; otherwise the normal sliders are
     * restored. Any other paramInt, as registerFlyStateCallback passes, sets the feeling layout
     * from motorPattern and hands the speed bar to refreshSpeedBar.
     */
    private void updateSpeedBarState(boolean motorPattern, int paramInt, boolean paramBoolean2) {
        if (paramInt == 0) {
            if (!DroneManager.getInstance().getFcState().isPilotMode()) {
                if (motorPattern) {
                    this.speedLimitBar.setProgress(16);
                    this.speedLimitBar.setEnabled(false);
                    this.speedLimitBar.setImgMenuVisiable(View.GONE);
                    this.speedLimitBar.setEnableClick(false);
                    this.speedLimitBar.collapse();
                    setFeelingLayoutEnabled(feelingSettingLayout, false);
                } else if (paramBoolean2) {
                    return;
                } else {
                    refreshNormalBars();
                    this.speedLimitBar.setEnabled(true);
                    this.speedLimitBar.setImgMenuVisiable(0);
                    this.speedLimitBar.setEnableClick(true);
                    setFeelingLayoutEnabled(feelingSettingLayout, true);
                }
            }

        } else if (!DroneManager.getInstance().getFcState().isPilotMode()) {
            if (motorPattern) {
                setFeelingLayoutEnabled(feelingSettingLayout, false);
            } else {
                setFeelingLayoutEnabled(feelingSettingLayout, true);
            }
            refreshSpeedBar();
        }
    }

    /**
     * In motor-pattern mode the speed bar is pinned at 18 and locked. Otherwise it shows the
     * stored limit, with a slider maximum of 6 in low-speed mode and 16 when that mode is off.
     */
    private void refreshSpeedBar() {
        if (DroneManager.getInstance().getFcState().isMotorPatternMode()) {
            this.speedLimitBar.setProgress(18);
            this.speedLimitBar.setEnabled(false);
            this.speedLimitBar.setImgMenuVisiable(View.GONE);
            this.speedLimitBar.setEnableClick(false);
            this.speedLimitBar.collapse();
        } else {
            this.speedLimitBar.setProgress(DroneManager.getInstance().getFcState().getSpeedLimit());
            this.speedLimitBar.updateSpeedUnit();
            this.speedLimitBar.setEnabled(true);
            this.speedLimitBar.setImgMenuVisiable(View.VISIBLE);
            this.speedLimitBar.setEnableClick(true);
            this.speedLimitBar.setSliderMax(DroneManager.getInstance().getFcState().isLowSpeedMode() ? 6 : 16);
        }
    }

    /**
     * Only stores the stub and context. Inflation waits until onDestroy, so bindView must run
     * before it.
     */
    @Override
    public void bindView(View view) {
        this.statusViewStub = view.findViewById(R.id.stub_fc_item);
        viewContext = view.getContext();
    }

    /**
     * Sends every status read and fills the widgets from the replies. The return-height and
     * height-limit sliders skip their values in pilot mode, so they keep the fixed pilot-mode
     * values from applyPilotMode. The fly state and speed limit are read through their own
     * methods.
     */
    private void registerStatusCallbacks() {
        this.flightController.queryPosition(new ResultCallback2<AckFloatValue>() {
            @Override
            public void onResult(CmdResult cmdResult, AckFloatValue returnHeight) {
                if (cmdResult.getSuccess()) {
                    if (!DroneManager.getInstance().getFcState().isPilotMode()) {
                        returnHeightBar.setProgress(returnHeight.getValue());
                    }
                    returnHeightBar.setImbConfirmEnable(false);
                }
            }
        });

        registerFlyStateCallback();

        this.flightController.queryRemote(new ResultCallback2<AckGetFcParam>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetFcParam fcParam) {

                // Only replies with param index 5 are taken as the height limit. They go to
                // FcState every time, but reach the slider only outside pilot mode.
                if (cmdResult.getSuccess() && fcParam.getParamIndex() == 5) {
                    DroneManager.getInstance().getFcState().setHeightLimit(fcParam.getParamData());
                    if (!DroneManager.getInstance().getFcState().isPilotMode()) {
                        heightLimitBar.setProgress(fcParam.getParamData());
                    }
                }
            }
        });

        registerFlyModeCallback();

        this.flightController.addTelemetryListener(new ResultCallback2<AckGetFcParam>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetFcParam fcParam) {

                // Param index 7 is stored as the distance limit, but the bar is not redrawn here.
                // A later refreshNormalBars or refreshNoviceBars shows it.
                if (cmdResult.getSuccess() && fcParam.getParamIndex() == 7) {
                    DroneManager.getInstance().getFcState().setDistanceLimit(fcParam.getParamData());
                    fcParam.getParamData();
                }
            }
        });
        this.flightController.queryAttitude(new ResultCallback2<AutoSetHomeState>() {
            @Override
            public void onResult(CmdResult cmdResult, AutoSetHomeState autoSetHomeState) {
                if (cmdResult.getSuccess()) {
                    if (autoSetHomeState.getState() == 1) {
                        autoSetHomeSwitch.onSwitch(true);
                    } else {
                        autoSetHomeSwitch.onSwitch(false);
                    }
                }
            }
        });
        // Shows the cached followAB at once. The queryAltitude reply below then overrides it with
        // the drone's level (1 means on).
        this.followReturnSwitch.onSwitch(DroneManager.getInstance().getFcState().getFollowAB() == 1);
        this.flightController.queryAltitude(new ResultCallback2<AckLevelValue>() {
            @Override
            public void onResult(CmdResult cmdResult, AckLevelValue ackLevelValue) {
                if (cmdResult.getSuccess()) {
                    if (ackLevelValue.getLevel() == 1) {
                        followReturnSwitch.onSwitch(true);
                    } else {
                        followReturnSwitch.onSwitch(false);
                    }
                }
            }
        });

        // Maps the drone's lost action back to a tab: 0 selects tab 2, 2 selects tab 1, and any
        // other value selects tab 0, the reverse of onLostActionSelected. A failed read dims the
        // tab.
        this.flightController.addVideoListener(new ResultCallback2<AckGetLostAction>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetLostAction lostAction) {

                if (cmdResult.getSuccess()) {
                    int i = lostAction.getValue();

                    if (i == 0) {
                        disconnectMeasureTab.setSelect(2);
                    } else if (i == 2) {
                        disconnectMeasureTab.setSelect(1);
                    } else {
                        disconnectMeasureTab.setSelect(0);
                    }
                    disconnectMeasureTab.setAlpha(1.0F);
                } else {
                    disconnectMeasureTab.setAlpha(0.4F);
                }
            }
        });

        this.flightController.queryHeading(new ResultCallback2<AckIntValue>() {
            @Override
            public void onResult(CmdResult cmdResult, AckIntValue ackIntValue) {
                if (cmdResult.getSuccess()) {
                    accurateLandingSwitch.setSwitchState(ackIntValue.getValue() == 1);
                }
            }
        });

        this.flightController.queryState(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object entity) {
                if (cmdResult.getSuccess()) {
                    AckPilotLampState ackPilotLampState = (AckPilotLampState) entity;
                    int brightness = ackPilotLampState.getBrightness();
                    // Any brightness above zero shows the lamp as on.
                    pilotLampSwitch.setSwitchState(brightness > 0);
                }
            }
        });

        this.flightController.removeListener(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object entity) {
                if (cmdResult.getSuccess()) {
                    AckBrightness ackBrightness = (AckBrightness) entity;
                    int brightness = ackBrightness.getBrightness();
                    remoteIdSwitch.setSwitchState(brightness > 0);
                }
            }
        });
    }

    /**
     * Reads the flag reply. Bit 7 selects tab 2 and sets motor-pattern mode, bit 8 selects tab 0
     * and sets low-speed mode, and neither selects tab 1. Both flags are stored in FcState before
     * updateSpeedBarState redraws the speed bar from them.
     */
    private void registerFlyStateCallback() {
        this.flightController.addEventListener(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object entity) {
                AckFcParamFlags flags = (AckFcParamFlags) entity;
                if (cmdResult.getSuccess()) {
                    if (flags.getBit7() == 1) {
                        flyModeTab.setSelect(2);
                    } else if (flags.isBit8Set()) {
                        flyModeTab.setSelect(0);
                    } else {
                        flyModeTab.setSelect(1);
                    }
                    DroneManager.getInstance().getFcState().setMotorPatternMode(flags.getBit7() == 1);
                    DroneManager.getInstance().getFcState().setLowSpeedMode(flags.isBit8Set());
                    updateSpeedBarState(flags.getBit7() == 1, 1, false);
                }
            }
        });
    }

    /**
     * Only replies with param index 3 count as the speed limit. After storing it, the method reads
     * the fly-state flags again, so refreshSpeedBar shows the new limit with the right slider
     * maximum.
     */
    private void registerFlyModeCallback() {
        this.flightController.addBatteryStatusListener(new ResultCallback2<AckGetFcParam>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetFcParam fcParam) {
                if (cmdResult.getSuccess() && fcParam.getParamIndex() == 3) {
                    speedLimitBar.setImbConfirmEnable(false);
                    DroneManager.getInstance().getFcState().setSpeedLimit(fcParam.getParamData());
                    registerFlyStateCallback();
                }
            }
        });
    }

    /**
     * Stored for this page; no method shown here reads it.
     */
    public void setNavigator(SettingsNavigator settingsNavigator) {
        this.navigator = settingsNavigator;
    }

    public void setFlightController(ControlCommands controlCommands) {
        this.flightController = controlCommands;
    }

    /**
     * Supplies sendPositionTelemetry for sendReturnHome.
     */
    public void setFlyModeSource(FlightFacade flightFacade) {
        this.flyModeSource = flightFacade;
    }

    /**
     * Receives the compass-calibration and two rocker-icon clicks from onClick.
     */
    public void setPresenter(ActionCallback actionCallback) {
        this.presenter = actionCallback;
    }

    /**
     * Map controller that sendReturnHome uses for map readiness, map accuracy and the phone
     * location.
     */
    public void setPilotModeSource(MapVideoController mapVideoController) {
        this.pilotModeSource = mapVideoController;
    }

    /**
     * Pilot mode 0 means novice: the switch turns on, the sliders are locked at their fixed values
     * and the fly-mode tab is disabled. Any other mode re-enables the tab and restores normal
     * sliders through enterNormalModeUi. A failed reply changes nothing.
     */
    private void registerPilotModeCallback() {
        flightController.queryMode(new ResultCallback2<AckGetPilotMode>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetPilotMode pilotMode) {
                if (cmdResult.getSuccess()) {
                    if (pilotMode.getPilotMode() == 0) {

                        noviceModeSwitch.onSwitch(true);
                        applyPilotMode(0);
                        flyModeTab.setEnabled(false);
                    } else {
                        flyModeTab.setEnabled(true);
                        noviceModeSwitch.onSwitch(false);
                        enterNormalModeUi();
                    }
                }
            }
        });
    }

    /**
     * After success the novice switch is set on only when mode 0 was sent, and the change is
     * logged. With skipApply false, applyPilotMode then redraws the sliders for the mode sent.
     */
    private void requestPilotMode(final byte mode, final boolean skipApply) {
        flightController.setPilotMode(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object entity) {
                if (cmdResult.getSuccess()) {
                    boolean switchState = false;
                    if (mode == 0) {
                        switchState = true;
                    }
                    noviceModeSwitch.onSwitch(switchState);
                    X8AppSettingLog.onChangePilotMode(switchState);
                    if (!skipApply) {
                        applyPilotMode(mode);
                    }
                    if (!switchState && skipApply) {
                        refreshNoviceBars();
                    }
                }
            }
        }, mode);
    }

    /**
     * Mode 0 locks the return-height, height-limit and distance bars and the feeling layout, and
     * shows fixed values: speed 6, return height 30, height 50, distance 100. Mode 2 unlocks them
     * and reloads the values from FcState. Any other mode changes nothing.
     */
    private void applyPilotMode(int mode) {

        switch (mode) {
            case 0:
                DroneState.getInstance().setReady(true);
                refreshSpeedBar();
                this.returnHeightBar.setEnabled(false);
                this.returnHeightBar.setEnableClick(false);
                this.returnHeightBar.collapse();
                this.returnHeightBar.setImgMenuVisiable(View.GONE);
                this.heightLimitBar.setEnabled(false);
                this.heightLimitBar.setEnableClick(false);
                this.heightLimitBar.collapse();
                this.heightLimitBar.setImgMenuVisiable(View.GONE);

                setFeelingLayoutEnabled(feelingSettingLayout, false);
                this.speedLimitBar.setProgress(6);
                this.returnHeightBar.setProgress(30);
                this.heightLimitBar.setProgress(50);
                this.distanceLimitBar.setProgress(100);
                this.distanceLimitBar.setEnabled(false);
                this.distanceLimitBar.setEnableClick(false);
                this.distanceLimitBar.showNoviceLimit();
                this.noviceModeSwitch.setSwitchState(true);
                break;
            case 2:
                DroneState.getInstance().setReady(false);
                refreshSpeedBar();
                this.returnHeightBar.setEnabled(true);
                this.returnHeightBar.setEnableClick(true);
                this.returnHeightBar.setImgMenuVisiable(0);
                this.returnHeightBar.setVisibility(View.VISIBLE);
                this.heightLimitBar.setEnabled(true);
                this.heightLimitBar.setEnableClick(true);
                this.heightLimitBar.setImgMenuVisiable(0);
                this.heightLimitBar.setVisibility(View.VISIBLE);
                setFeelingLayoutEnabled(feelingSettingLayout, true);

                refreshNormalBars();
                this.noviceModeSwitch.setSwitchState(false);
                break;
        }
    }

    /**
     * Each FcState value is applied only when it is above zero, so a slider keeps its old value
     * until the drone has reported one. A distance above 5000, such as the 99000 sent by the
     * dialog, shows as unlimited with the switch off; 1000 shows as a finite limit with the switch
     * on.
     */
    private void refreshNormalBars() {
        if (DroneManager.getInstance().getFcState().getReturnHeight() > 0) {
            this.returnHeightBar.setProgress(DroneManager.getInstance().getFcState().getReturnHeight());
        }
        if (DroneManager.getInstance().getFcState().getHeightLimit() > 0) {
            this.heightLimitBar.setProgress(DroneManager.getInstance().getFcState().getHeightLimit());
        }
        if (DroneManager.getInstance().getFcState().getSpeedLimit() > 0) {
            refreshSpeedBar();
        }
        if (DroneManager.getInstance().getFcState().getDistanceLimit() > 0) {
            if (DroneManager.getInstance().getFcState().getDistanceLimit() > 5000.0F) {
                this.distanceLimitBar.setSwitchButtonState(false);
                this.distanceLimitBar.showUnlimited();
            } else {
                this.distanceLimitBar.setSwitchButtonState(true);
                this.distanceLimitBar.setLimitValue(DroneManager.getInstance().getFcState().getDistanceLimit(), true);
            }
            this.distanceLimitBar.refreshSwitchView();
        }

    }

    /**
     * Same loading as refreshNormalBars, except that the speed bar is pinned at 18 and locked,
     * while the return-height and height-limit bars and the feeling layout are explicitly unlocked
     * and shown.
     */
    private void refreshNoviceBars() {
        if (DroneManager.getInstance().getFcState().getReturnHeight() > 0) {
            this.returnHeightBar.setProgress(DroneManager.getInstance().getFcState().getReturnHeight());
        }
        if (DroneManager.getInstance().getFcState().getHeightLimit() > 0) {
            this.heightLimitBar.setProgress(DroneManager.getInstance().getFcState().getHeightLimit());
        }
        this.speedLimitBar.setProgress(18);
        this.speedLimitBar.setEnabled(false);
        this.speedLimitBar.setEnableClick(false);
        this.speedLimitBar.collapse();
        this.speedLimitBar.setImgMenuVisiable(View.GONE);
        this.returnHeightBar.setEnabled(true);
        this.returnHeightBar.setEnableClick(true);
        this.returnHeightBar.setImgMenuVisiable(0);
        this.returnHeightBar.setVisibility(View.VISIBLE);
        this.heightLimitBar.setEnabled(true);
        this.heightLimitBar.setEnableClick(true);
        this.heightLimitBar.setImgMenuVisiable(0);
        this.heightLimitBar.setVisibility(View.VISIBLE);
        setFeelingLayoutEnabled(feelingSettingLayout, true);
        if (DroneManager.getInstance().getFcState().getDistanceLimit() > 0) {
            if (DroneManager.getInstance().getFcState().getDistanceLimit() > 5000.0F) {
                this.distanceLimitBar.setSwitchButtonState(false);
                this.distanceLimitBar.showUnlimited();
            } else {
                this.distanceLimitBar.setSwitchButtonState(true);
                this.distanceLimitBar.setLimitValue(DroneManager.getInstance().getFcState().getDistanceLimit(), true);
            }
            this.distanceLimitBar.refreshSwitchView();
        }
    }

    /**
     * FcState takes the new height limit and the confirm button is disabled, both only on success.
     */
    private void applyHeightLimitConfirmed(float height, CmdResult cmdResult, Object entity) {
        if (cmdResult.getSuccess()) {
            DroneManager.getInstance().getFcState().setHeightLimit(height);
            heightLimitBar.setImbConfirmEnable(false);
        }
    }

    /**
     * Updates the units only when FcState says a refresh is needed. Speed uses the speed unit and
     * both heights use the length unit; the distance bar is left unchanged.
     */
    public void refreshSliders() {
        if (DroneManager.getInstance().getFcState().needsUnitRefresh()) {
            this.speedLimitBar.updateSpeedUnit();
            this.returnHeightBar.updateLengthUnit();
            this.heightLimitBar.updateLengthUnit();
        }
    }

    private void onHeightLimitChanged(float height) {
        // heights above 120 need an extra confirmation
        if (height > 120.0F) {
            showHeightLimitDialog(height);
        } else {
            requestHeightLimit(height);
        }
    }

    /**
     * Shown for heights above 120. Only the right button sends the height; cancelling sends
     * nothing.
     */
    private void showHeightLimitDialog(float height) {
        String title = this.rootView.getContext().getString(R.string.x8_fc_item_height_limit);
        String content = this.rootView.getContext().getString(R.string.x8_fc_fly_height_limit_tip);
        (new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
            public void onLeftClick() {
            }

            public void onRightClick() {
                requestHeightLimit(height);
            }
        })).show();
    }


    private void requestHeightLimit(float height) {
        flightController.setHeightLimit((cmdResult, entity) -> applyHeightLimitConfirmed(height, cmdResult, entity), height);
    }

    /**
     * Neither callback does anything, so the dialog only shows the title and tip.
     */
    public void showAutoSetHomeDialog() {
        String title = this.rootView.getContext().getString(R.string.x8_fc_item_auto_set_home_title);
        String content = this.rootView.getContext().getString(R.string.x8_fc_item_auto_set_home_tip);
        (new CustomMessageDialog(this.rootView.getContext(), title, content, new CustomMessageDialog.CheckConfirmListener() {
            public void onConfirm() {
            }

            public void onConfirmWithCheck(boolean isChecked) {
            }
        }))
                .show();
    }

    public void disableControls() {
        setControlsEnabled(false);
    }

    /**
     * Enables or disables every control together. The return-height bar stays locked in control
     * models 7 and 8 even when enabled is true. Enabling also resets the magnetic image to level 3
     * and enables accurate landing only while connected. Disabling sets level 1 and also locks the
     * night-lamp tab.
     */
    public void setControlsEnabled(boolean enabled) {
        this.speedLimitBar.setEnabled(enabled);
        this.speedLimitBar.setViewEnable(enabled);
        this.noviceModeSwitch.setEnabled(enabled);
        if (DroneManager.getInstance().getFcState().getNavigation().getCtrlModel() == 7
                || DroneManager.getInstance().getFcState().getNavigation().getCtrlModel() == 8) {
            this.returnHeightBar.setEnabled(false);
            this.returnHeightBar.setViewEnableByMode(false);
        } else {
            returnHeightBar.setEnabled(enabled);
            this.returnHeightBar.setViewEnable(enabled);
        }
        this.heightLimitBar.setEnabled(enabled);
        this.heightLimitBar.setViewEnable(enabled);
        this.magneticImage.setEnabled(enabled);
        this.compassCalibrationButton.setEnabled(enabled);
        this.deviceLightBar.setEnabled(enabled);
        this.deviceLightBar.setViewEnable(enabled);
        this.distanceLimitBar.setEnabled(enabled);
        this.distanceLimitBar.setViewEnable(enabled);
        this.flyModeTab.setEnabled(enabled);
        this.disconnectMeasureTab.setEnabled(enabled);
        this.autoSetHomeSwitch.setEnabled(enabled);
        this.followReturnSwitch.setEnabled(enabled);
        if (enabled) {
            this.noviceModeSwitch.setAlpha(1.0F);
            this.magneticImage.setAlpha(1.0F);
            this.compassCalibrationButton.setAlpha(1.0F);

            this.disconnectMeasureTab.setAlpha(1.0F);
            this.flyModeTab.setAlpha(1.0F);
            this.autoSetHomeSwitch.setAlpha(1.0F);
            this.followReturnSwitch.setAlpha(1.0F);
            setMagneticLevel(3);
            // True when the distance limit is shown as unlimited (above 5000) or pilot mode is on.
            // The same value is passed when disabling below.
            boolean canRTH = DroneManager.getInstance().getFcState().getDistanceLimit() > 5000.0F ||
                    DroneManager.getInstance().getFcState().isPilotMode();
            this.distanceLimitBar.setSwitchLayout(0, canRTH);
            if (isConnected()) {
                this.accurateLandingSwitch.setEnabled(true);
                this.accurateLandingSwitch.setAlpha(1.0F);
            } else {
                this.accurateLandingSwitch.setEnabled(false);
                this.accurateLandingSwitch.setAlpha(0.4F);
            }
            this.pilotLampSwitch.setEnabled(true);
            this.pilotLampSwitch.setAlpha(1.0F);
            this.fpvHomeSwitch.setEnabled(true);
            this.fpvHomeSwitch.setAlpha(1.0F);
            this.remoteIdSwitch.setEnabled(true);
            this.remoteIdSwitch.setAlpha(1.0F);
        } else {
            this.noviceModeSwitch.setAlpha(0.4F);
            this.magneticImage.setAlpha(0.4F);
            this.compassCalibrationButton.setAlpha(0.4F);
            this.disconnectMeasureTab.setAlpha(0.4F);
            this.flyModeTab.setAlpha(0.4F);
            this.accurateLandingSwitch.setEnabled(false);
            this.accurateLandingSwitch.setAlpha(0.4F);
            this.pilotLampSwitch.setEnabled(false);
            this.pilotLampSwitch.setAlpha(0.4F);
            this.fpvHomeSwitch.setAlpha(0.4F);
            this.remoteIdSwitch.setAlpha(0.4F);
            setMagneticLevel(1);

            this.autoSetHomeSwitch.setAlpha(0.4F);
            this.followReturnSwitch.setAlpha(0.4F);
            boolean showDarkBg = (DroneManager.getInstance().getFcState().getDistanceLimit() > 5000.0F ||
                    DroneManager.getInstance().getFcState().isPilotMode());
            this.distanceLimitBar.setSwitchLayout(View.GONE, showDarkBg);
            this.distanceLimitBar.refreshSwitchView();
            this.nightLampTab.setAlpha(0.4F);
            this.nightLampTab.setEnabled(false);
        }
    }

    /**
     * Both types confirm in a dialog that touching outside cannot close before calling
     * sendReturnHome. Type 0 uses the drone message and type 1 the phone message; any other type
     * does nothing.
     */
    private void onReturnButtonClicked(final int type) {
        if (type == 0) {
            final String title = this.rootView.getContext().getString(R.string.x8_switch_home2_title);
            final String content = this.rootView.getContext().getString(R.string.x8_switch_home2_drone_msg);
            DoubleButtonDialog mReturnHomeDialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
                public void onLeftClick() {
                }

                public void onRightClick() {
                    sendReturnHome(type);
                }
            });
            mReturnHomeDialog.setCanceledOnTouchOutside(false);
            mReturnHomeDialog.show();
        } else if (type == 1) {
            final String title = this.rootView.getContext().getString(R.string.x8_switch_home2_title);
            final String content = this.rootView.getContext().getString(R.string.x8_switch_home2_phone_title);
            DoubleButtonDialog personSwitchReturnDialog = new DoubleButtonDialog(this.rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
                public void onLeftClick() {
                }

                public void onRightClick() {
                    sendReturnHome(type);
                }
            });
            personSwitchReturnDialog.setCanceledOnTouchOutside(false);
            personSwitchReturnDialog.show();
        }
    }

    /**
     * Tab position maps to the action value: 0 becomes 1, 1 becomes 2, and 2 (or anything else)
     * becomes 0. So the default tab 2 from initViews stands for action 0.
     */
    private void onLostActionSelected(final int position, String tabText, final int oldPosition) {
        int lostAction = 0;
        if (position == 0) {
            lostAction = 1;
        } else if (position == 1) {
            lostAction = 2;
        }
        // While the dialog is open the tab is set to oldPosition. The tapped position is selected
        // and saved only after the command succeeds.
        disconnectMeasureTab.setSelect(oldPosition);
        showLostActionDialog(oldPosition, lostAction, position);
    }

    /**
     * Sends the action value. On success the tapped tab index, not the action value, is selected
     * and saved. selectedIndex is not used.
     */
    private void requestLostAction(int selectedIndex, int lostAction, final int tabIndex) {
        flightController.setLostAction((cmdResult, entity) ->
                applyLostActionConfirmed(tabIndex, lostAction, cmdResult, entity), lostAction);
    }

    /**
     * Saves the tab index, so initViews can restore the selection directly; the log receives the
     * action value.
     */
    private void applyLostActionConfirmed(int select, int lostAction, CmdResult cmdResult, Object entity) {
        if (cmdResult.getSuccess()) {
            disconnectMeasureTab.setSelect(select);
            SPStoreManager.getInstance().saveInt(failsafeSettingKey, select);
            X8AppSettingLog.onChangeLostAciton(lostAction);
        }
    }

    /**
     * Levels 1 to 4 are applied as given. Any other value leaves the image unchanged.
     */
    public void setMagneticLevel(int carrierNoise) {
        switch (carrierNoise) {
            case 1:
                this.magneticImage.setImageLevel(1);
                break;
            case 2:
                this.magneticImage.setImageLevel(2);
                break;
            case 3:
                this.magneticImage.setImageLevel(3);
                break;
            case 4:
                this.magneticImage.setImageLevel(4);
                break;
        }
    }

    /**
     * A dialog is shown only when a camera controller exists, is not idle and the switch reports
     * off. In every other case, including a missing controller, the command is sent directly.
     */
    private void onAccurateLandingSwitch(View view, boolean on) {
        AutoCameraStateADV stateAdv = DroneManager.getInstance().getCameraManager().getController();
        boolean idle = stateAdv == null || stateAdv.isIdle();

        if (!(idle || on)) {
            showAccurateLandingDialog(on);
        } else {
            sendAccurateLanding(on);
        }
    }

    /**
     * Switch reporting on asks first and then sends 0 (off). Switch reporting off sends 1024 at
     * once and turns the switch on after success.
     */
    private void onPilotLampSwitch(View view, boolean on) {
        if (on) {
            showPilotLampDialog();
        } else {
            flightController.setShort((cmdResult, entity) -> onPilotLampSwitchConfirmed(cmdResult, entity), (short) 1024);
        }
    }

    private void onPilotLampSwitchConfirmed(CmdResult cmdResult, Object entity) {
        if (cmdResult.getSuccess()) {
            this.pilotLampSwitch.setSwitchState(true);
        }
    }

    /**
     * Same pattern as the pilot lamp, applied to nightLampSwitch: on goes through the close
     * dialog, off sends 1024 and turns it on after success.
     */
    private void onNightLampSwitch(View view, boolean on) {
        if (on) {
            showPilotLampCloseDialog();
        } else {
            flightController.setShort((cmdResult, entity) -> onNightLampSwitchConfirmed(cmdResult, entity), (short) 1024);
        }
    }

    private void onNightLampSwitchConfirmed(CmdResult cmdResult, Object entity) {
        if (cmdResult.getSuccess()) {
            this.nightLampSwitch.setSwitchState(true);
        }
    }

    private void onNightLampSelected(int select, String tabText, int oldPosition) {
        // The tab is first set to oldPosition and moves to select only when the lamp command
        // succeeds. Cancelling the dialog or a failed reply leaves it at oldPosition.
        nightLampTab.setSelect(oldPosition);
        showNightLampDialog(select);
    }

    /**
     * Ids not listed here fall through without any action.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_compass_calibration) {
            this.presenter.onFirst();
        } else if (i == R.id.fc_rocker_exp_setting) {
            this.presenter.onSecond();
        } else if (i == R.id.fc_rocker_sensitivity_setting) {
            this.presenter.onThird();
        } else if (i == R.id.tv_auto_set_home) {
            showAutoSetHomeDialog();
        } else if (i == R.id.x8_fc_btn_rest_params) {
            showResetParamsDialog();
        }
    }

    @Override
    public String getStringById(int resId) {
        return this.rootView.getContext().getString(resId);
    }

    /**
     * Unlike requestDistanceLimit, this leaves the switch state unchanged. On success it updates
     * FcState, shows the value and disables the confirm button.
     */
    private void requestDistanceLimitFromBar(float v) {
        flightController.setDistanceLimit((cmdResult, entity) -> {
            if (cmdResult.getSuccess()) {
                DroneManager.getInstance().getFcState().setDistanceLimit(v);
                distanceLimitBar.setLimitValue(v, true);
                distanceLimitBar.setImbConfirmEnable(false);
            }
        }, v);
    }

    /**
     * Handles tab 0 of the night-lamp tab, which is sent without a dialog; only success moves the
     * tab off oldPosition.
     */
    private void onNightLampSetResult(int select, CmdResult cmdResult, Object entity) {
        LogUtils.logVerbose("lamp", "设置补光灯返回：" + cmdResult.success);
        if (cmdResult.getSuccess()) {
            nightLampTab.setSelect(select);
        }
    }

    /**
     * Handles tabs 1 and 2 after their dialog. It is the same as onNightLampSetResult, so the tab
     * moves only on a successful reply.
     */
    private void onNightLampResult(int select, CmdResult cmdResult, Object entity) {
        LogUtils.logVerbose("lamp", "设置补光灯返回：" + cmdResult.success);
        if (cmdResult.getSuccess()) {
            nightLampTab.setSelect(select);
        }
    }
}
