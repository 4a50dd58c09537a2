package flow;

import app.aircraft.RemoteControlState;
import app.model3.AckGetLowPowerOpt;
import app.model3.AckGetRcMode;

import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.List;

import flightdata.AircraftLocation;
import flightdata.BatteryStatus;
import flightdata.CameraState;
import flightdata.DroneStatus;
import flightdata.ErrorState;
import flightdata.HomeLocation;
import flightdata.RemoteControlInfo;
import flightdata.SystemState;

/**
 * What a flight-log player hands its screen: the recorded values at each moment, the progress in
 * seconds, the total once the log is read, and a reset before it plays again.
 */
public interface FlightPlaybackListener {
    void onDeviceConfig(AckGetLowPowerOpt config);

    void onFlightPoint(AircraftLocation location);

    void onTrackUpdate(HomeLocation home);

    void onRouteUpdate(DroneStatus status);

    void onFlightState(CameraState cameraState, RemoteControlState rcState);

    void resetBatteryDisplay();

    void onAircraftState(ErrorState errorState);

    void onErrorCodes(List<X8ErrorCodeInfo> errorCodes);

    void onRockerSetting(AckGetRcMode rcMode);

    void onSystemState(SystemState systemState);

    void onBatteryStatus(BatteryStatus battery);

    void onRemoteStatus(RemoteControlInfo remoteInfo);

    void onPlaybackProgress(int progress, boolean isFinish);

    void onDataLoaded(int total, boolean isReady);

    void onPlaybackReset();
}
