package app.calibration;

/**
 * A calibration step's status as the drone reports it (matched by ordinal); 0 is a step still
 * sampling.
 */
public enum CalibrationStatus {
    CALI_STA_SAMPLING, CALI_STA_SAMPLE_DONE, CALI_STA_DONE, CALI_STA_ERR
}
