package app.calibration;

/**
 * How a calibration is run; sent as its ordinal.
 */
public enum CalibrationMode {
    CALI_MODE_MANUALLY
}
