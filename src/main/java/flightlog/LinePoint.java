/*
 * The constructor finds nine text views in the given root, hooks the back key to a settable finish
 * callback and blanks every field through reset. After that, each update method takes one decoded
 * flight-log record and writes only its own view, so the panel can be refreshed record by record
 * in any order. Battery text and colour are set separately: updateBattery writes the percent,
 * updateFlightState the colour.
 */
package flightlog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import java.util.Locale;

import app.aircraft.RemoteControlState;
import flightdata.AircraftLocation;
import flightdata.BatteryStatus;
import flightdata.CameraState;
import flightdata.ErrorState;
import flightdata.SystemState;
import flow.FinishCallback;

/**
 * The flight-log player's info panel: the aircraft's height, home distance, speeds, flight time,
 * flight mode, battery, satellites, errors and remote link at the moment played, and the back key
 * that closes the player.
 */
public class LinePoint {
    private final TextView heightText;
    private final TextView distanceText;
    private final TextView speedText;
    private final TextView flightTimeText;
    private final TextView modeText;
    private final TextView batteryText;
    private final TextView satelliteText;
    private final TextView errorText;
    private final TextView remoteText;
    /**
     * Stays null until setFinishCallback is called; a back click before then does nothing.
     */
    private FinishCallback finishCallback;

    /**
     * local: the log lies in the phone's own log folder (not one fetched by sync).
     */
    public LinePoint(View rootView, boolean local, Context context) {
        heightText = rootView.findViewById(R.id.x8_tv_playback_height);
        distanceText = rootView.findViewById(R.id.x8_tv_playback_distance);
        speedText = rootView.findViewById(R.id.x8_tv_playback_speed);
        flightTimeText = rootView.findViewById(R.id.x8_tv_playback_flight_time);
        modeText = rootView.findViewById(R.id.x8_tv_playback_mode);
        batteryText = rootView.findViewById(R.id.x8_tv_playback_battery);
        satelliteText = rootView.findViewById(R.id.x8_tv_playback_satellites);
        errorText = rootView.findViewById(R.id.x8_tv_playback_errors);
        remoteText = rootView.findViewById(R.id.x8_tv_playback_rc);
        rootView.findViewById(R.id.x8_img_playback_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
        // Starts the panel at zero placeholders so nothing stale shows before the first record
        // arrives.
        reset();
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void updateLocation(AircraftLocation location) {
        // Locale.US keeps a dot as the decimal separator on any phone; height 12.34 shows as "H
        // 12.3 m".
        heightText.setText(String.format(Locale.US, "H %.1f m", location.getHeight()));
        distanceText.setText(String.format(Locale.US, "D %.1f m", location.getHomeDistance()));
        // Speeds come in cm/s and are divided by 100; down velocity is negated so climbing reads
        // positive, e.g. -250 gives "VS 2.5 m/s".
        speedText.setText(String.format(Locale.US, "HS %.1f m/s VS %.1f m/s",
                location.getSpeed() / 100f, -location.getDownVelocity() / 100f));
    }

    /**
     * lowBattery shows the battery in red.
     */
    public void updateFlightState(CameraState state, boolean lowBattery) {
        // Seconds are split into minutes and seconds: 125 gives "02:05"; past 99 minutes the
        // minutes take three digits.
        flightTimeText.setText(String.format(Locale.US, "%02d:%02d", state.getFlightTime() / 60, state.getFlightTime() % 60));
        batteryText.setTextColor(lowBattery ? Color.RED : Color.WHITE);
    }

    public void updateRemoteState(RemoteControlState rcState, CameraState state) {
        remoteText.setText(rcState.isConnectedState() ? "RC" : "RC -");
    }

    /**
     * The flight controller's control type: 2 is GPS, other types fly by attitude.
     */
    public void updateFlightMode(int mode) {
        // Any value other than 2, including 0, shows as ATTI.
        modeText.setText(mode == 2 ? "GPS" : "ATTI");
    }

    public void updateErrorState(ErrorState errorState) {
        // Each set bit counts once, e.g. words 0b101 and 0b1 give 3.
        errorText.setText(String.valueOf(errorState.getErrorCount()));
    }

    public void updateSystemState(SystemState systemState) {
        satelliteText.setText(String.valueOf(systemState.getSatellites()));
    }

    public void updateBattery(BatteryStatus battery) {
        batteryText.setText(battery.getPercent() + "%");
    }

    public void resetBattery() {
        // Also restores white, clearing any red left by updateFlightState.
        batteryText.setText("0%");
        batteryText.setTextColor(Color.WHITE);
    }

    public void reset() {
        heightText.setText("H 0.0 m");
        distanceText.setText("D 0.0 m");
        speedText.setText("HS 0.0 m/s VS 0.0 m/s");
        flightTimeText.setText("00:00");
        // Mode and remote go blank, not to a placeholder, until their first update.
        modeText.setText("");
        satelliteText.setText("0");
        errorText.setText("0");
        remoteText.setText("");
        resetBattery();
    }
}
