package listener;

/**
 * Told of the drone's compass heading, in degrees.
 */
public interface CompassListener {
    void onCompassChanged(float heading);
}
