package listener;

/**
 * The aircraft's heading (degrees from north) from each sport-state report.
 */
public interface CompassListener {
    void onCompassChanged(float heading);
}
