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

    /**
     * The camera settings' grid choice (0 none, 1 centre point, 2 nine, 3 nine and diagonals);
     * a listener that draws no grid keeps this default.
     */
    default void onGridLineChanged(int type) {
    }
}
