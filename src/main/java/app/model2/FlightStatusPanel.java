/*
 * Drives the top status bar of the flight screen from drone telemetry: battery, height, distance,
 * speeds, connection and flight state, and the control-mode indicators. Callers must run bindView
 * to look up every widget before initViews and the update methods, and setActivity and setListener
 * before clicks reach onClick. updateConnectState sets flying, which updateFlightMode reads to
 * pick big mode icons or small state icons. showHomeInfo records the home coordinates, and
 * saveLostCoordinate shows and stores them on entering flight mode 8 and on either reset after
 * data has arrived. Both reset methods set mode back to 0, so the next attitude heartbeat counts
 * as a change.
 */
package app.model2;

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

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8BatteryReturnLandingView;
import com.briritor.app.x8s.widget.X8MainElectricView;
import com.briritor.app.x8s.widget.X8MainPowerView;
import com.briritor.app.x8s.widget.X8MainReturnTimeTextView;
import com.briritor.app.x8s.widget.X8MainTopRightView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.ConectState;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.base2.BaseView;
import app.base2.MarkerData;
import app.locale.AppConfig;
import app.x8.widget.CheckMessageDialog;
import format.DistanceFormatter;
import app.model3.AckGetSignalQuality;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcBattery;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;
import app.model3.AutoRelayHeart;
import app.geo.TimeFormatter;

public class FlightStatusPanel extends BaseView implements View.OnClickListener {
    private View topBarsView;
    private TextView heightText, distanceText, vsText, hsText, connectStateText, heightLabel, distanceLabel, vsUnitText;
    private ImageView heightIcon, distanceIcon, stateIcon;
    private X8MainElectricView electricView;
    /**
     * Set by updateConnectState; when true, updateFlightMode shows the large mode icon and help
     * instead of the status text and state icon.
     */
    private boolean flying;
    /**
     * Receives the setting, return, state, stop-live and related callbacks; onClick calls it
     * without a null check, so it must be set first.
     */
    private MarkerData listener;
    private ImageButton settingButton, returnButton;
    private X8MainTopRightView topRightView;
    private X8BatteryReturnLandingView landingReturnView;
    private CheckMessageDialog modeDialog;
    private ImageView attitudeModeView;
    /**
     * Set by startBlink and cleared by stopBlink, whether or not the view given to stopBlink is
     * null.
     */
    private boolean blinking;
    private ImageView modeIcon;
    private ImageView modeHelpIcon;
    private ImageView helpIcon;
    private View helpInfoView;
    // Control type reported by the last flight-controller heartbeat
    private int mode = 0;
    private TextView disconnectLatLngText;
    /**
     * True once a connected state has arrived; the reset methods only save the lost coordinate
     * when it is set, and the return button clears it.
     */
    private boolean hasData = false;
    /**
     * Copied from the home latitude and longitude in each showHomeInfo call, then written out by
     * saveLostCoordinate.
     */
    private double lostLatitude, lostLongitude;
    /**
     * Most recent telemetry passed to showHomeInfo, kept so refreshLastInfo can redraw it; null
     * until the first update.
     */
    private AutoFcSportState lastFlightInfo = null;
    /**
     * True while the flight mode is 8, so the coordinate is saved only once on entering that mode,
     * not on every state update.
     */
    private boolean returning;
    private X8MainReturnTimeTextView returnTimeView;
    private X8MainPowerView powerView;
    private X8sMainActivity activity;

    public FlightStatusPanel(View rootView) {
        super(rootView);
    }

    /**
     * Copies the text that saveLostCoordinate wrote, in "latitude,longitude" form, to the
     * clipboard and confirms with a short toast; activity must have been set through setActivity.
     */
    private void copyLostLatLng() {
        ClipboardManager mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, disconnectLatLngText.getText());
        mClipboard.setPrimaryClip(mClipData);
        X8ToastUtil.showToast(activity, activity
                .getApplicationContext()
                .getString(R.string.x8_fly_status_disconnect_copy_latlng_of_clip), Toast.LENGTH_SHORT);
    }

    /**
     * Only control types 1 and 3 open a dialog, each with its own title, message and confirm text;
     * any other mode does nothing on tap. Each call replaces modeDialog with a new dialog that
     * can't be closed by touching outside it.
     */
    private void showHelpDialog() {
        if (mode == 1) {
            modeDialog = new CheckMessageDialog(contentView.getContext(), getResString(R.string.x8_fly_status_atti_title),
                    getResString(R.string.x8_fly_status_atti_message),
                    getResString(R.string.x8_fly_status_atti_comfire), false,
                    new CheckMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
            modeDialog.setCanceledOnTouchOutside(false);
            modeDialog.show();
        } else if (mode == 3) {
            modeDialog = new CheckMessageDialog(contentView.getContext(), getResString(R.string.x8_fly_status_vpu_title),
                    getResString(R.string.x8_fly_status_vpu_message),
                    getResString(R.string.x8_fly_status_vpu_comfire),
                    false, new CheckMessageDialog.CheckConfirmListener() {
                @Override
                public void onConfirm() {
                    // Uses the field, which at this point holds the dialog just built above.
                    modeDialog.dismiss();
                }
            });
            modeDialog.setCanceledOnTouchOutside(false);
            modeDialog.show();
        }
    }

    /**
     * Asks before stopping the live stream; only a confirm reaches the listener, and only when one
     * is set.
     */
    private void showStopLiveDialog() {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(rootView.getContext(), getResString(R.string.x8_controller_stop_live_title)
                , getResString(R.string.x8_controller_stop_live_content), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.onStopLive();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        mConfirmDialog.show();
    }

    /**
     * Fades the view from opaque to transparent over 1000 ms, repeating forever in reverse so it
     * pulses until stopBlink clears the animation.
     */
    private void startBlink(View view) {
        if (view == null && blinking) {
            return;
        }
        AlphaAnimation animationn = new AlphaAnimation(1, 0);
        animationn.setDuration(1000);
        animationn.setInterpolator(new LinearInterpolator());
        animationn.setRepeatCount(-1);
        animationn.setRepeatMode(Animation.REVERSE);
        blinking = true;
        view.startAnimation(animationn);
    }

    /**
     * Formats the last home coordinates with Java's default double printing, e.g. 22.5 and 113.9
     * give "22.5,113.9", shows them in the disconnect text and stores the same string under a
     * fixed key.
     */
    private void saveLostCoordinate() {
        String msg = lostLatitude + "," + lostLongitude;
        disconnectLatLngText.setText(msg);
        disconnectLatLngText.setVisibility(View.VISIBLE);
        SPStoreManager.getInstance().saveString("x8s21_drone_lost_coordinate", msg);
    }

    /**
     * Wires the clickable views to onClick; this needs bindView to have run, since every field
     * used here is assigned there.
     */
    @Override
    public void initViews() {
        settingButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        topBarsView.setOnClickListener(this);
        disconnectLatLngText.setOnClickListener(this);
        helpInfoView.setOnClickListener(this);
    }

    /**
     * Puts every readout back to "N/A" or blank and hides all mode indicators. It saves the last
     * coordinate before the reset, and only if a connected state has been seen since the return
     * button was last pressed.
     */
    public void resetToUnconnected() {
        if (hasData) {
            saveLostCoordinate();
        }
        topRightView.reset();
        electricView.setPercent(0);
        landingReturnView.reset();
        distanceText.setText(R.string.x8_na);
        heightText.setText(R.string.x8_na);
        distanceIcon.setBackgroundResource(R.drawable.x8_main_fly_distance_unconnect);
        heightIcon.setBackgroundResource(R.drawable.x8_main_fly_hight_unconnect);
        vsText.setText(R.string.x8_na);
        hsText.setText(R.string.x8_na);
        connectStateText.setVisibility(View.VISIBLE);
        connectStateText.setText(R.string.x8_fly_status_unconnect);
        powerView.setPercent(0);
        stateIcon.setBackgroundResource(R.drawable.x8_main_fly_state_unconnect);
        modeHelpIcon.setVisibility(View.GONE);
        modeIcon.setVisibility(View.GONE);
        attitudeModeView.setVisibility(View.GONE);
        helpIcon.setVisibility(View.GONE);
        helpInfoView.setVisibility(View.GONE);
        stopBlink(attitudeModeView);
        returnTimeView.setStrTime(getResString(R.string.x8_na));
        heightLabel.setText("");
        distanceLabel.setText("");
        vsUnitText.setText("");

        mode = 0;
    }

    /**
     * Passes the battery packet to the sub-views; the remaining time is formatted as seconds, and
     * the landing view gets the reserve, cycle count, capacity and the same percentage shown by
     * the electric view.
     */
    public void updateFlightStatus(AutoFcBattery mFcBattey) {
        topRightView.setFcBattey(mFcBattey);
        int per = mFcBattey.getRemainPercentage();
        electricView.setPercent(per);
        returnTimeView.setStrTime(TimeFormatter.formatSeconds(mFcBattey.getRemainingTime()));
        // Pushes battery reserve, cycle count and capacity to the landing/return indicator along
        // with the same percentage drawn by the electric view.
        landingReturnView.update(mFcBattey.getReserved(), mFcBattey.getCycleCount(), mFcBattey.getTotalCapacity(),per);
    }

    /**
     * Picks the status text from the flight state, checking tracking-ready, remote-ready,
     * trip-started and mission-ready in that order so the first match wins, and sets flying and
     * the app-wide fly state along the way. When no branch matches, the text and flying stay as
     * before.
     */
    public void updateConnectState(ConectState state) {
        if (state.isConnectDrone()) {
            FlightState fls = DroneManager.getInstance().getFlightState();
            if (fls.isTrackingReady()) {
                // When a sensor error is reported this branch shows the can-fly text and sets
                // flying; otherwise it shows the cannot-take-off text.
                if (fls.hasSensorError()) {
                    showStatusText(R.string.x8_fly_status_can_fly);
                    flying = true;
                } else {
                    showStatusText(R.string.x8_fly_status_cannot_takeoff);
                    flying = false;
                }
                AppConfig.getInstance().setFlyState(0);
            } else if (fls.isRemoteReady()) {
                flying = false;
                showStatusText(R.string.x8_fly_status_taking);
                AppConfig.getInstance().setFlyState(1);
            } else if (fls.isTripStarted()) {
                flying = false;
                AppConfig.getInstance().setFlyState(1);
                // Flight mode 7 or 8 selects the returning text, mode 3 the landing text, and any
                // other mode the flying text.
                boolean isReturning = (DroneManager.getInstance().getFlightState().getFlightMode() == 7)
                        | (DroneManager.getInstance().getFlightState().getFlightMode() == 8);
                if (isReturning) {
                    showStatusText(R.string.x8_fly_status_returning);
                } else if (DroneManager.getInstance().getFlightState().getFlightMode() == 3) {
                    showStatusText(R.string.x8_fly_status_landing);
                } else {
                    showStatusText(R.string.x8_fly_status_flying);
                }
            } else if (fls.isMissionReady()) {
                flying = false;
                showStatusText(R.string.x8_fly_status_landing);
            }
            // Entering flight mode 8 saves the coordinate once; returning blocks repeat saves
            // while the mode stays 8. Any other mode hides the coordinate text again.
            if (DroneManager.getInstance().getFlightState().getFlightMode() == 8) {
                if (!returning) {
                    saveLostCoordinate();
                }
                returning = true;
            } else {
                returning = false;
                disconnectLatLngText.setVisibility(View.GONE);
            }
            hasData = true;
        } else {
            // Without a drone link, only the text changes; hasData and returning keep their
            // values.
            flying = false;
            showStatusText(R.string.x8_fly_status_connectiong);
        }
    }


    /**
     * Same reset as resetToUnconnected, except the lost coordinate is saved after the views are
     * cleared instead of before.
     */
    public void resetForDisconnect() {
        topRightView.reset();
        electricView.setPercent(0);
        landingReturnView.reset();
        distanceText.setText(R.string.x8_na);
        heightText.setText(R.string.x8_na);
        distanceIcon.setBackgroundResource(R.drawable.x8_main_fly_distance_unconnect);
        heightIcon.setBackgroundResource(R.drawable.x8_main_fly_hight_unconnect);
        vsText.setText(R.string.x8_na);
        hsText.setText(R.string.x8_na);
        connectStateText.setVisibility(View.VISIBLE);
        connectStateText.setText(R.string.x8_fly_status_unconnect);
        powerView.setPercent(0);
        stateIcon.setBackgroundResource(R.drawable.x8_main_fly_state_unconnect);
        attitudeModeView.setVisibility(View.GONE);
        helpIcon.setVisibility(View.GONE);
        helpInfoView.setVisibility(View.GONE);
        modeHelpIcon.setVisibility(View.GONE);
        modeIcon.setVisibility(View.GONE);
        stopBlink(attitudeModeView);
        returnTimeView.setStrTime(getResString(R.string.x8_na));
        heightLabel.setText("");
        distanceLabel.setText("");
        vsUnitText.setText("");

        if (hasData) {
            saveLostCoordinate();
        }
        mode = 0;
    }

    /**
     * Sets the mode indicators from the heartbeat's control type: 1 and 3 show the mode view and
     * help (big icon if flying, small state icon if not), 2 shows the GPS state icon and hides
     * them all, and anything else only shows the status text. Only type 1 keeps the blink running;
     * every other type stops it.
     */
    public void updateFlightMode(AutoFcHeart mFcHeart, boolean isTop) {
        // Start blinking only when the control type changes into attitude mode (1)
        if (mFcHeart.getCtrlType() != mode) {
            mode = mFcHeart.getCtrlType();
            if (mode == 1) {
                startBlink(attitudeModeView);
            }
        }
        if (mFcHeart.getCtrlType() == 1) {
            if (flying) {
                modeIcon.setBackgroundResource(R.drawable.x8_top_center_highight_atti_big_1);
                modeHelpIcon.setVisibility(View.VISIBLE);
                modeIcon.setVisibility(View.VISIBLE);
                connectStateText.setVisibility(View.INVISIBLE);
                stateIcon.setVisibility(View.INVISIBLE);
                helpIcon.setVisibility(View.INVISIBLE);
            } else {
                modeHelpIcon.setVisibility(View.INVISIBLE);
                modeIcon.setVisibility(View.INVISIBLE);
                connectStateText.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.drawable.x8_main_atti_mode);
                helpIcon.setVisibility(View.VISIBLE);
            }
            attitudeModeView.setVisibility(View.VISIBLE);
            helpInfoView.setVisibility(View.VISIBLE);
        } else if (mFcHeart.getCtrlType() == 2) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.x8_main_gps_mode);
            connectStateText.setVisibility(View.VISIBLE);
            modeHelpIcon.setVisibility(View.GONE);
            modeIcon.setVisibility(View.GONE);
            attitudeModeView.setVisibility(View.GONE);
            helpIcon.setVisibility(View.GONE);
            helpInfoView.setVisibility(View.GONE);
            stopBlink(attitudeModeView);
        } else if (mFcHeart.getCtrlType() == 3) {
            if (flying) {
                modeIcon.setBackgroundResource(R.drawable.x8_top_center_highight_vpu_big_1);
                modeHelpIcon.setVisibility(View.VISIBLE);
                modeIcon.setVisibility(View.VISIBLE);
                connectStateText.setVisibility(View.INVISIBLE);
                stateIcon.setVisibility(View.INVISIBLE);
                helpIcon.setVisibility(View.INVISIBLE);
            } else {
                modeHelpIcon.setVisibility(View.INVISIBLE);
                modeIcon.setVisibility(View.INVISIBLE);
                connectStateText.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.drawable.x8_main_vpu_mode);
                helpIcon.setVisibility(View.VISIBLE);
            }
            attitudeModeView.setVisibility(View.VISIBLE);
            helpInfoView.setVisibility(View.VISIBLE);
            stopBlink(attitudeModeView);
        } else {
            connectStateText.setVisibility(View.VISIBLE);
            stopBlink(attitudeModeView);
        }
    }

    /**
     * Shows height and home distance with one decimal and the current distance unit. Both speeds
     * are divided by 100 before formatting, so a raw ground speed of 250 is shown as 2.5. It also
     * keeps the packet and its home coordinates for refreshLastInfo and saveLostCoordinate.
     */
    public void showHomeInfo(AutoFcSportState fls) {
        distanceIcon.setBackgroundResource(R.drawable.x8_main_fly_distance);
        heightIcon.setBackgroundResource(R.drawable.x8_main_fly_hight);
        heightText.setText(DistanceFormatter.formatDistance(fls.getHeight(), 1));
        distanceText.setText(DistanceFormatter.formatDistance(fls.getHomeDistance(), 1));
        heightLabel.setText(DistanceFormatter.getDistanceUnit());
        distanceLabel.setText(DistanceFormatter.getDistanceUnit());
        hsText.setText(DistanceFormatter.formatSpeed(fls.getGroupSpeed() / 100f, 1));
        vsText.setText(DistanceFormatter.formatSpeed(fls.getDownVelocity() / 100f, 1));
        vsUnitText.setText(DistanceFormatter.getSpeedUnit());
        lastFlightInfo = fls;
        lostLatitude = fls.getHomeLatitude();
        lostLongitude = fls.getHomeLongitude();
    }

    /**
     * The same listener is shared with the top-right view, so its callbacks go to the same
     * handler.
     */
    public void setListener(MarkerData listener) {
        this.listener = listener;
        topRightView.setListener(listener);
    }

    public void setActivity(X8sMainActivity activity) {
        landingReturnView.setX8sMainActivity(activity);
        this.activity = activity;
    }

    /**
     * Dispatches by view id; the return button also hides the coordinate text and clears hasData,
     * so the next reset doesn't save it again.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.x8_ibtn_setting) {
            listener.onSettingClick();

        } else if (id == R.id.x8_ibtn_return) {
            listener.onReturnClick();
            disconnectLatLngText.setVisibility(View.GONE);
            hasData = false;
        } else if (id == R.id.x8_drone_info_state) {
            listener.onDroneStateClick();
        } else if (id == R.id.tv_top_disconnect_latlng) {
            copyLostLatLng();
        } else if (id == R.id.iv_top_center_highight_help_info) {
            showHelpDialog();
        } else if (id == R.id.live_time_tv) {
            showStopLiveDialog();
        }

    }

    public void stopBlink(View view) {
        blinking = false;
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

    /**
     * Redraws the last telemetry, fetching the distance and speed units again, so the texts follow
     * the current formatter settings without new data.
     */
    public void refreshLastInfo() {
        if (lastFlightInfo != null) {
            showHomeInfo(lastFlightInfo);
        }
    }

    /**
     * Looks up every widget by id under the given root; all other methods depend on these fields,
     * and contentView comes from the top-bar container rather than the root itself.
     */
    @Override
    public void bindView(View root) {
        contentView = root.findViewById(R.id.main_top_bars);
        returnTimeView = (X8MainReturnTimeTextView) root.findViewById(R.id.x8_return_time_text_view);
        electricView = (X8MainElectricView) root
                .findViewById(R.id.electric_view);
        powerView = (X8MainPowerView) root.findViewById(R.id.power_view);
        settingButton = (ImageButton) root.findViewById(R.id.x8_ibtn_setting);
        returnButton = (ImageButton) root.findViewById(R.id.x8_ibtn_return);
        heightText = (TextView) root.findViewById(R.id.tv_hight);
        heightIcon = (ImageView) root.findViewById(R.id.iv_fly_hight);
        distanceText = (TextView) root.findViewById(R.id.tv_distance);
        distanceIcon = (ImageView) root.findViewById(R.id.iv_fly_distance);
        vsText = (TextView) root.findViewById(R.id.tv_vs);
        hsText = (TextView) root.findViewById(R.id.tv_hs);
        connectStateText = (TextView) root.findViewById(R.id.tv_connect_state);
        stateIcon = (ImageView) root.findViewById(R.id.iv_fly_state);
        topRightView = (X8MainTopRightView) root.findViewById(R.id.x8main_top_center_view);
        heightLabel = (TextView) root.findViewById(R.id.tv_height_lable);
        distanceLabel = (TextView) root.findViewById(R.id.tv_distance_lable);
        vsUnitText = (TextView) root.findViewById(R.id.tv_vs_unit);
        topBarsView = root.findViewById(R.id.x8_drone_info_state);
        landingReturnView = (X8BatteryReturnLandingView) root.findViewById(R.id.v_landing_return_view);
        disconnectLatLngText = (TextView) root.findViewById(R.id.tv_top_disconnect_latlng);
        attitudeModeView = (ImageView) root.findViewById(R.id.iv_top_center_highight_view);
        helpIcon = (ImageView) root.findViewById(R.id.iv_top_center_highight_help);
        helpInfoView = root.findViewById(R.id.iv_top_center_highight_help_info);
        modeHelpIcon = (ImageView) root.findViewById(R.id.iv_top_center_mode_help);
        modeIcon = (ImageView) root.findViewById(R.id.iv_top_center_mode);
    }

    public void setPowerPercent(int percent) {
        powerView.setPercent(percent);
    }

    public void showStatusText(int res) {
        connectStateText.setText(res);
    }

    /**
     * Takes the remote state packet but changes nothing on the panel.
     */
    public void updateRemoteInfo(AutoCameraStateADV remoteDisconnect) {
    }

    public void setRelayHeart(AutoRelayHeart heart) {
        topRightView.setRelayHeart(heart);
    }

    public void setFcSignal(AckGetSignalQuality signal) {
        topRightView.setFcSingal(signal);
    }
}
