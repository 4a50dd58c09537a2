package app.flow;

import app.model3.AckCameraCurrentParameters;

/**
 * Receives flight telemetry changes. All nine methods must be implemented, since none has a
 * default.
 */
public interface FlightModeListener {

    void onModeNameChanged(String name);

    void onSpeedChanged(int speed);

    /**
     * Takes an int altitude; the unit is set by the caller.
     */
    void onAltitudeChanged(int altitude);

    void onBatteryChanged(int remainingPercent);

    void onTakeoff();

    void onArmChanged(boolean armed);

    void onLand();

    void onSignalChanged(int level);

    void onStatusUpdate(AckCameraCurrentParameters params);
}
