package limits;

/**
 * The flight altitude limits the main screen keeps for the session; release drops them, so the
 * next getInstance starts from the defaults.
 */
public class FlightLimitConfig {
    private static FlightLimitConfig instance;

    private float minAltitude;

    public static synchronized FlightLimitConfig getInstance() {
        if (instance == null) {
            instance = new FlightLimitConfig();
        }
        return instance;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    public void release() {
        synchronized (FlightLimitConfig.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
