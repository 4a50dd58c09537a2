package app.calibration;

/**
 * Calibration commands; sent as their ordinals.
 */
public enum CalibrationCommand {
    CALI_CMD_START, CALI_CMD_NEXT_STEP, CALI_CMD_ALL_DONE, CALI_CMD_QUIT
}
