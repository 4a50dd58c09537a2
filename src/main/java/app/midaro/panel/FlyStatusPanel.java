/*
 * Drives the main top bar: height, distance and speed readouts, battery and return time,
 * connection and flight status text, the flight mode highlight, and the coordinate shown after the
 * link is lost. bindView looks up every view, so it must run before initViews, the click handlers
 * or any update method. Outside callers push telemetry into the update methods.
 * onConnectStateChanged sets canFly, which updateFlightMode then reads to pick the mode icons. The
 * home position recorded by updateFlyData and the hasConnected flag set on connection decide what
 * saveLostCoordinate shows and persists when a reset happens.
 */
package app.midaro.panel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.CustomDialogCallbacks;
import app.dialog.CustomMessageDialog;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8BatteryReturnLandingView;
import com.briritor.app.x8s21.widget.X8MainElectricView;
import com.briritor.app.x8s21.widget.X8MainPowerView;
import com.briritor.app.x8s21.widget.X8MainReturnTimeTextView;
import com.briritor.app.x8s21.widget.X8MainTopRightView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.locale.AppConfig;
import app.flow.AircraftState;
import app.flow.BaseControlView;
import app.image.TimeFormatter;
import app.model3.AckGetSignalQuality;
import app.model3.AutoFcBattery;
import app.model3.AutoFcHeart;
import app.model3.AutoRelayHeart;
import app.model3.AutoFcSportState;
import app.util.DistanceFormatter;

public class FlyStatusPanel extends BaseControlView implements View.OnClickListener{

    private View droneInfoStateView;
    private TextView heightLabelText;
    private TextView distanceLabelText;
    private TextView verticalSpeedUnitText;
    private TextView heightText;
    private TextView distanceText;
    private TextView verticalSpeedText;
    private TextView connectStateText;
    private TextView horizontalSpeedText;
    private ImageView heightIcon;
    private ImageView distanceIcon;
    private ImageView stateIcon;
    private ImageView centerHighlightView;
    private ImageView centerHighlightHelpIcon;
    private View  centerHighlightHelpInfo;
    private ImageButton settingButton;
    private ImageButton returnButton;
    private X8MainPowerView powerView;
    private X8MainReturnTimeTextView returnTimeText;
    private CustomMessageDialog confirmDialog;
    /**
     * Copied from the home latitude and longitude of each fly data sample; they stay 0.0 until the
     * first sample arrives.
     */
    private double lostLatitude,lostLongitude;
    private TextView lostLatLngText;
    private AircraftState controlListener;
    private X8MainElectricView electricView;
    /**
     * Most recent sample passed to updateFlyData, replayed by refreshFlyData; null until the first
     * one.
     */
    private AutoFcSportState lastFlyData = null;
    private X8BatteryReturnLandingView landingReturnView;
    private ImageView centerModeHelpIcon;
    private ImageView centerModeIcon;
    private boolean blinkingActive;
    /**
     * True once a connected state has been seen; it makes a later reset save the lost coordinate,
     * and the return button clears it.
     */
    private boolean hasConnected = false;
    private X8MainTopRightView topRightView;
    /**
     * Set by onConnectStateChanged and read by updateFlightMode to choose between the large center
     * mode icon and the small state icon.
     */
    private boolean canFly;
    /**
     * Last control type from the heartbeat, and 0 after a reset, so the next nonzero type counts
     * as a change. showModeHelpDialog compares it with the two constants below.
     */
    private int flightMode = 0;
    private static final int FLIGHT_MODE_ATTITUDE = 1;
    private static final int FLIGHT_MODE_VPU = 3;
    /**
     * Null until setMainActivity runs; copyLatLng needs it for the clipboard service and the
     * toast.
     */
    private X8sMainActivity mainActivity;

    public FlyStatusPanel(View rootView) {
        super(rootView);

    }

    /* ===================== UI Actions ===================== */

    private void copyLatLng() {
        ClipboardManager cm =
                (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the text currently shown rather than the stored doubles, so the clipboard gets
        // whatever saveLostCoordinate last wrote.
        cm.setPrimaryClip(ClipData.newPlainText(null, lostLatLngText.getText()));

        X8ToastUtil.showToast(mainActivity, mainActivity.getApplicationContext().getString(R.string.x8_fly_status_disconnect_copy_latlng_of_clip), Toast.LENGTH_SHORT);
    }

    private void showModeHelpDialog() {
        // Only attitude and VPU modes have a help dialog; in any other mode a click here does
        // nothing. Each call builds a new dialog and replaces confirmDialog.
        if(flightMode == FLIGHT_MODE_ATTITUDE) {
            confirmDialog = new CustomMessageDialog(overlayView.getContext(),
                    getStringById(R.string.x8_fly_status_atti_title),
                    getStringById(R.string.x8_fly_status_atti_message),
                    getStringById(R.string.x8_fly_status_atti_comfire), false,
                    new CustomMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {}
                        @Override
                        public void onConfirmWithCheck(boolean isChecked) {
                            CustomDialogCallbacks.notifyConfirmWithCheck(this, isChecked);
                        }
                    });
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        } else if(flightMode == FLIGHT_MODE_VPU) {
            confirmDialog = new CustomMessageDialog(overlayView.getContext(),
                    getStringById(R.string.x8_fly_status_vpu_title),
                    getStringById(R.string.x8_fly_status_vpu_message),
                    getStringById(R.string.x8_fly_status_vpu_comfire), false,
                    new CustomMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Reaches the dialog through the confirmDialog field assigned just
                            // above.
                            confirmDialog.dismiss();
                        }
                        @Override
                        public void onConfirmWithCheck(boolean isChecked) {
                            CustomDialogCallbacks.notifyConfirmWithCheck(this, isChecked);
                        }
                    });
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        }
    }

    private void showStopLiveDialog() {
        // The right button stops the live stream through the control listener when one is set; the
        // left button's handler does nothing.
        DoubleButtonDialog stopLiveDialog = new DoubleButtonDialog(rootView.getContext(),
                getStringById(R.string.x8_controller_stop_live_title),
                getStringById(R.string.x8_controller_stop_live_content),
                new DoubleButtonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {}
                    @Override
                    public void onRightClick() {
                        if (controlListener != null) {
                            controlListener.onLiveStop();
                        }
                    }
                }
        );
        stopLiveDialog.show();
    }

    private void startBlink(View target) {
        if (target == null && blinkingActive) return;
        // Fades from opaque to transparent over 1000 ms, then reverses, repeating forever, so one
        // fade out and back takes 2 seconds.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        blinkingActive = true;
        target.startAnimation(anim);
    }

    private void stopBlink(View target) {
        // The flag is cleared before the null check, so it resets even when there is no view.
        blinkingActive = false;
        if (target == null) return;
        target.clearAnimation();
    }

    private void saveLostCoordinate() {
        // Built from Double's string form: 22.5 and 113.9 give 22.5,113.9, and before any fly data
        // it reads 0.0,0.0. The same text is shown and stored through SPStoreManager under a fixed
        // key.
        String coord = lostLatitude + "," + lostLongitude;
        lostLatLngText.setText(coord);
        lostLatLngText.setVisibility(View.VISIBLE);
        SPStoreManager.getInstance().saveString("x8s21_drone_lost_coordinate", coord);
    }

/* override */

    @Override
    public void initViews() {
        // Registers this panel as the click handler for five views; the fields are null until
        // bindView has run.
        settingButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        droneInfoStateView.setOnClickListener(this);
        lostLatLngText.setOnClickListener(this);
        centerHighlightHelpInfo.setOnClickListener(this);
    }


    /**
     * Puts every readout back to its not-connected state. If a connection had been seen, the last
     * home position is first written out as the lost coordinate. This reset never hides the
     * coordinate text, so it stays visible afterwards.
     */
    public void resetUnconnectedUi() {
        if (hasConnected) {
            saveLostCoordinate();
        }
        topRightView.reset();
        electricView.setPercent(0);
        landingReturnView.reset();
        distanceText.setText(R.string.x8_na);
        heightText.setText(R.string.x8_na);
        distanceIcon.setBackgroundResource(R.drawable.x8_main_fly_distance_unconnect);
        heightIcon.setBackgroundResource(R.drawable.x8_main_fly_hight_unconnect);
        verticalSpeedText.setText(R.string.x8_na);
        horizontalSpeedText.setText(R.string.x8_na);
        connectStateText.setVisibility(View.VISIBLE);
        connectStateText.setText(R.string.x8_fly_status_unconnect);
        powerView.setPercent(0);
        powerView.setVisibility(View.GONE);
        stateIcon.setBackgroundResource(R.drawable.x8_main_fly_state_unconnect);
        centerModeHelpIcon.setVisibility(View.GONE);
        centerModeIcon.setVisibility(View.GONE);
        centerHighlightView.setVisibility(View.GONE);
        centerHighlightHelpIcon.setVisibility(View.GONE);
        centerHighlightHelpInfo.setVisibility(View.GONE);
        stopBlink(centerHighlightView);
        returnTimeText.setStrTime(getStringById(R.string.x8_na));
        heightLabelText.setText("");
        distanceLabelText.setText("");
        verticalSpeedUnitText.setText("");
        // Clearing the mode makes the next heartbeat with a nonzero type take the change branch in
        // updateFlightMode, which restarts the blink for attitude mode.
        flightMode = 0;
    }

    public void updateBattery(AutoFcBattery battery) {
        topRightView.setFcBattey(battery);
        // The same percentage drives the electric bar and the landing and return view.
        int percent = battery.getRemainPercentage();
        electricView.setPercent(percent);
        // TimeFormatter.formatSeconds turns the remaining time into the return time label.
        returnTimeText.setStrTime(TimeFormatter.formatSeconds(battery.getRemainingTime()));
        landingReturnView.updateProgress(battery.getReserved(), battery.getCycleCount(), battery.getTotalCapacity(), percent);
    }

    public void onConnectStateChanged(ConectState state) {
        // Connected: the status text follows the first flight state flag that holds, in the order
        // tracking ready, remote ready, trip started, mission ready. If none holds, the text and
        // canFly stay as they were.
        if (state.isConnectDrone()) {
            FlightState fs = DroneManager.getInstance().getFlightState();
            if (fs.isTrackingReady()) {
                if (fs.hasSensorError()) {
                    setStatusText(R.string.x8_fly_status_can_fly);
                    canFly = true;
                } else {
                    setStatusText(R.string.x8_fly_status_cannot_takeoff);
                    canFly = false;
                }
                // Flying state 0 is recorded for the tracking ready case and 1 for remote ready
                // and trip started; the mission ready case leaves it unchanged.
                AppConfig.getInstance().setFlyingState(0);
            } else {
                if (fs.isRemoteReady()) {
                    canFly = false;
                    setStatusText(R.string.x8_fly_status_taking);
                    AppConfig.getInstance().setFlyingState(1);
                } else if (fs.isTripStarted()) {
                    canFly = false;
                    AppConfig.getInstance().setFlyingState(1);
                    // Modes 7 and 8 show the returning text and mode 3 the landing text; any other
                    // mode counts as flying.
                    boolean returning = (DroneManager.getInstance().getFlightState().getFlightMode() == 7)
                            | (DroneManager.getInstance().getFlightState().getFlightMode() == 8);
                    if (returning) {
                        setStatusText(R.string.x8_fly_status_returning);
                    } else if (DroneManager.getInstance().getFlightState().getFlightMode() == 3) {
                        setStatusText(R.string.x8_fly_status_landing);
                    } else {
                        setStatusText(R.string.x8_fly_status_flying);
                    }
                } else if (fs.isMissionReady()) {
                    canFly = false;
                    setStatusText(R.string.x8_fly_status_landing);
                }
            }
            // Read into a local variable, so the flightMode field that updateFlightMode keeps is
            // not changed here. Mode 8 shows and saves the home position as the lost coordinate;
            // any other mode hides that text.
            int flightMode = DroneManager.getInstance().getFlightState().getFlightMode();
            if (flightMode == 8) {
                saveLostCoordinate();
            } else {
                lostLatLngText.setVisibility(View.GONE);
            }
            hasConnected = true;
            // The power view is shown only from here, and both resets hide it again.
            powerView.setVisibility(View.VISIBLE);
        } else {
            // Not connected: only the status text and canFly change, and the readouts keep their
            // last values until a reset runs.
            canFly = false;
            setStatusText(R.string.x8_fly_status_connectiong);
        }
    }

    /**
     * Same reset as resetUnconnectedUi, except that the lost coordinate is saved after the views
     * are cleared instead of before. saveLostCoordinate touches none of the views cleared here, so
     * the visible result is the same.
     */
    public void resetUnconnectedUiSaving() {
        topRightView.reset();
        electricView.setPercent(0);
        landingReturnView.reset();
        distanceText.setText(R.string.x8_na);
        heightText.setText(R.string.x8_na);
        distanceIcon.setBackgroundResource(R.drawable.x8_main_fly_distance_unconnect);
        heightIcon.setBackgroundResource(R.drawable.x8_main_fly_hight_unconnect);
        verticalSpeedText.setText(R.string.x8_na);
        horizontalSpeedText.setText(R.string.x8_na);
        connectStateText.setVisibility(View.VISIBLE);
        connectStateText.setText(R.string.x8_fly_status_unconnect);
        powerView.setPercent(0);
        powerView.setVisibility(View.GONE);
        stateIcon.setBackgroundResource(R.drawable.x8_main_fly_state_unconnect);
        centerHighlightView.setVisibility(View.GONE);
        centerHighlightHelpIcon.setVisibility(View.GONE);
        centerHighlightHelpInfo.setVisibility(View.GONE);
        centerModeHelpIcon.setVisibility(View.GONE);
        centerModeIcon.setVisibility(View.GONE);
        stopBlink(centerHighlightView);
        returnTimeText.setStrTime(getStringById(R.string.x8_na));
        heightLabelText.setText("");
        distanceLabelText.setText("");
        verticalSpeedUnitText.setText("");
        if (hasConnected) {
            saveLostCoordinate();
        }
        flightMode = 0;
    }

    public void updateFlightMode(AutoFcHeart heart) {
        // The blink starts only when the type changes to 1, so repeated attitude heartbeats do not
        // restart the animation.
        if (heart.getCtrlType() != flightMode) {
            flightMode = heart.getCtrlType();
            if (flightMode == 1) {
                startBlink(centerHighlightView);
            }
        }
        if (heart.getCtrlType() == 1) {
            // For types 1 and 3, canFly picks the layout: either the large center mode icon with
            // the state text and icon hidden, or the small mode state icon with the text shown.
            if (canFly) {
                centerModeIcon.setBackgroundResource(R.drawable.x8_top_center_highight_atti_big_1);
                centerModeHelpIcon.setVisibility(View.VISIBLE);
                centerModeIcon.setVisibility(View.VISIBLE);
                connectStateText.setVisibility(View.INVISIBLE);
                stateIcon.setVisibility(View.INVISIBLE);
                centerHighlightHelpIcon.setVisibility(View.INVISIBLE);
            } else {
                centerModeHelpIcon.setVisibility(View.INVISIBLE);
                centerModeIcon.setVisibility(View.INVISIBLE);
                connectStateText.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.drawable.x8_main_atti_mode);
                centerHighlightHelpIcon.setVisibility(View.VISIBLE);
            }
            centerHighlightView.setVisibility(View.VISIBLE);
            centerHighlightHelpInfo.setVisibility(View.VISIBLE);
        } else if (heart.getCtrlType() == 2) {
            // Type 2 shows the GPS state icon, hides every center highlight view and stops the
            // blink.
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.x8_main_gps_mode);
            connectStateText.setVisibility(View.VISIBLE);
            centerModeHelpIcon.setVisibility(View.GONE);
            centerModeIcon.setVisibility(View.GONE);
            centerHighlightView.setVisibility(View.GONE);
            centerHighlightHelpIcon.setVisibility(View.GONE);
            centerHighlightHelpInfo.setVisibility(View.GONE);
            stopBlink(centerHighlightView);
        } else if (heart.getCtrlType() == 3) {
            if (canFly) {
                centerModeIcon.setBackgroundResource(R.drawable.x8_top_center_highight_vpu_big_1);
                centerModeHelpIcon.setVisibility(View.VISIBLE);
                centerModeIcon.setVisibility(View.VISIBLE);
                connectStateText.setVisibility(View.INVISIBLE);
                stateIcon.setVisibility(View.INVISIBLE);
                centerHighlightHelpIcon.setVisibility(View.INVISIBLE);
            } else {
                centerModeHelpIcon.setVisibility(View.INVISIBLE);
                centerModeIcon.setVisibility(View.INVISIBLE);
                connectStateText.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.drawable.x8_main_vpu_mode);
                centerHighlightHelpIcon.setVisibility(View.VISIBLE);
            }
            centerHighlightView.setVisibility(View.VISIBLE);
            centerHighlightHelpInfo.setVisibility(View.VISIBLE);
            // VPU mode shows the highlight without blinking, and any blink left from attitude mode
            // is stopped here.
            stopBlink(centerHighlightView);
        } else {
            // Any other type only shows the status text and stops the blink; the other views keep
            // their last visibility.
            connectStateText.setVisibility(View.VISIBLE);
            stopBlink(centerHighlightView);
        }
    }

/* view interface */
    public void setControlListener(AircraftState listener) {
        controlListener = listener;
        // The listener is passed on to the top right view as well.
        topRightView.setListener(listener);
    }

    public void setMainActivity(X8sMainActivity mainActivity) {
        // Also handed to the landing and return view.
        landingReturnView.setX8sMainActivity(mainActivity);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.x8_ibtn_setting) {
            // The setting, return and drone state clicks call controlListener directly, so
            // setControlListener must have run before they can happen.
            controlListener.onFcSettingClick();
        } else if (id == R.id.x8_ibtn_return) {
            controlListener.onExit();
            // Leaving hides the lost coordinate and clears hasConnected, so a later reset saves no
            // coordinate until a new connection is seen.
            lostLatLngText.setVisibility(View.GONE);
            hasConnected = false;
        } else if (id == R.id.x8_drone_info_state) {
            controlListener.onDroneStateClick();
        } else if (id == R.id.tv_top_disconnect_latlng) {
            copyLatLng();
        } else if (id == R.id.iv_top_center_highight_help_info) {
            showModeHelpDialog();
        } else if (id == R.id.live_time_tv) {
            showStopLiveDialog();
        }
    }

    public void updateFlyData(AutoFcSportState fd) {
        // Each sample swaps the not-connected icons for the connected ones.
        distanceIcon.setBackgroundResource(R.drawable.x8_main_fly_distance);
        heightIcon.setBackgroundResource(R.drawable.x8_main_fly_hight);
        heightText.setText(DistanceFormatter.formatDistance(fd.getHeight(), 1));
        distanceText.setText(DistanceFormatter.formatDistance(fd.getHomeDistance(), 1));
        heightLabelText.setText(DistanceFormatter.getDistanceUnit());
        distanceLabelText.setText(DistanceFormatter.getDistanceUnit());
        // Speeds arrive as integers and are divided by 100 before formatting to one decimal; for
        // example, 523 becomes 5.23.
        horizontalSpeedText.setText(DistanceFormatter.formatSpeed(fd.getGroupSpeed() / 100f, 1));
        verticalSpeedText.setText(DistanceFormatter.formatSpeed(fd.getDownVelocity() / 100f, 1));
        verticalSpeedUnitText.setText(DistanceFormatter.getSpeedUnit());

        lastFlyData = fd;
        // The home position, not the current one, becomes the coordinate saved when the link is
        // lost.
        lostLatitude = fd.getHomeLatitude();
        lostLongitude = fd.getHomeLongitude();
    }

    public void refreshFlyData() {
        // Redraws the last sample through updateFlyData and does nothing before the first sample.
        if (lastFlyData != null) {
            updateFlyData(lastFlyData);
        }
    }

/* view */

    @Override
    public void bindView(View rootView) {
        // overlayView belongs to the base class and supplies the context for the mode help
        // dialogs.
        overlayView = rootView.findViewById(R.id.main_top_bars);
        returnTimeText = (X8MainReturnTimeTextView) rootView.findViewById(R.id.x8_return_time_text_view);
        electricView = (X8MainElectricView) rootView.findViewById(R.id.electric_view);
        // The electric bar and the landing and return view start cleared, before any battery data
        // arrives.
        electricView.setPercent(0);
        powerView = (X8MainPowerView) rootView.findViewById(R.id.power_view);
        settingButton = (ImageButton) rootView.findViewById(R.id.x8_ibtn_setting);
        returnButton = (ImageButton) rootView.findViewById(R.id.x8_ibtn_return);
        heightText = (TextView) rootView.findViewById(R.id.tv_hight);
        heightIcon = (ImageView) rootView.findViewById(R.id.iv_fly_hight);
        distanceText = (TextView) rootView.findViewById(R.id.tv_distance);
        distanceIcon = (ImageView) rootView.findViewById(R.id.iv_fly_distance);
        verticalSpeedText = (TextView) rootView.findViewById(R.id.tv_vs);
        horizontalSpeedText = (TextView) rootView.findViewById(R.id.tv_hs);
        connectStateText = (TextView) rootView.findViewById(R.id.tv_connect_state);
        stateIcon = (ImageView) rootView.findViewById(R.id.iv_fly_state);
        topRightView = (X8MainTopRightView) rootView.findViewById(R.id.x8main_top_center_view);
        heightLabelText = (TextView) rootView.findViewById(R.id.tv_height_lable);
        distanceLabelText = (TextView) rootView.findViewById(R.id.tv_distance_lable);
        verticalSpeedUnitText = (TextView) rootView.findViewById(R.id.tv_vs_unit);
        droneInfoStateView = rootView.findViewById(R.id.x8_drone_info_state);
        landingReturnView = (X8BatteryReturnLandingView) rootView.findViewById(R.id.v_landing_return_view);
        landingReturnView.reset();
        lostLatLngText = (TextView) rootView.findViewById(R.id.tv_top_disconnect_latlng);
        centerHighlightView = (ImageView) rootView.findViewById(R.id.iv_top_center_highight_view);
        centerHighlightHelpIcon = (ImageView) rootView.findViewById(R.id.iv_top_center_highight_help);
        centerHighlightHelpInfo = rootView.findViewById(R.id.iv_top_center_highight_help_info);
        centerModeHelpIcon = (ImageView) rootView.findViewById(R.id.iv_top_center_mode_help);
        centerModeIcon = (ImageView) rootView.findViewById(R.id.iv_top_center_mode);
    }

    private void setStatusText(int status) {
        // Takes a string resource id, not text.
        connectStateText.setText(status);
    }

    public void setPowerPercent(int percent) {
        powerView.setPercent(percent);
    }

    public void setRelayHeartInfo(AutoRelayHeart relayHeart) {
        // Relay heartbeat and signal quality go straight to the top right view.
        topRightView.setRelayHeart(relayHeart);
    }

    public void setSignalInfo(AckGetSignalQuality signal) {
        topRightView.setFcSingal(signal);
    }

    /** Last status value the relay link reported (ConnectionListener.onStatusValue). */
    private int statusValue;

    public void updateStatusValue(int value) {
        this.statusValue = value;
    }
}
