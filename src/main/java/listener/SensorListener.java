package listener;

import app.model3.AckGetSignalQuality;

/**
 * The flight controller's signal-quality report.
 */
public interface SensorListener {
    void onSignalQuality(AckGetSignalQuality signalQuality);
}
