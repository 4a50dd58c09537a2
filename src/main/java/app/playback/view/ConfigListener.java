/*
 * Receives pushed aircraft and remote-control state: error code lists, camera state paired with
 * remote control state, battery, locations, home point, stick data, modes, low-power options, and
 * connect and disconnect events.
 */
package app.playback.view;

import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.aircraft.RemoteControlState;
import app.model3.AckGetLowPowerOpt;
import app.model3.AckGetRcMode;
import flightdata.AircraftLocation;
import flightdata.BatteryStatus;
import flightdata.CameraState;
import flightdata.DroneStatus;
import flightdata.ErrorState;
import flightdata.HomeLocation;
import rc.RcStickData;
import flightdata.RemoteControlInfo;

import java.util.List;

public interface ConfigListener {
    void onErrorCodes(List<X8ErrorCodeInfo> list);

    void onCameraState(CameraState state, RemoteControlState rcState);
    /**
     * onModeChanged and onStatusChanged both pair an int with an enabled flag, so take care not to
     * route one event to the other.
     */
    void onModeChanged(int mode, boolean enabled);
    void onRemoteControlInfo(RemoteControlInfo info);
    void onErrorState(ErrorState payload);
    void onBatteryStatus(BatteryStatus data);
    void onRcStick(RcStickData data);
    void onHomeLocation(HomeLocation loc);
    void onDroneStatus(DroneStatus status);
    void onAircraftLocation(AircraftLocation loc);
    void onRcMode(AckGetRcMode mode);
    void onLowPowerOpt(AckGetLowPowerOpt opt);

    void onStatusChanged(int player, boolean enabled);

    void onConnected();
    void onDisconnected();
}
