package app.calibration;

/**
 * The sensor whose calibration state is asked for; sent as its ordinal.
 */
public enum SensorType {
    MAGM
}
