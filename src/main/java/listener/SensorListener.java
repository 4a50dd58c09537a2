package listener;

import app.model3.AckGetSignalQuality;

/**
 * Told of the radio link's signal quality.
 */
public interface SensorListener {
    void onSignalQuality(AckGetSignalQuality signalQuality);
}
