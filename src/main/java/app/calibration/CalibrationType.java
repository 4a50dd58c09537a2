package app.calibration;

/**
 * What is calibrated; sent as its ordinal.
 */
public enum CalibrationType {
    CALI_MAG
}
