package app.storage;

import app.locale.AppConfig;

/**
 * Where a collected (kept) flight log lives: the same folder as before with collectDir added in
 * front of the log's name, so "/logs/2024-05-01/flight_x.fl" becomes
 * "/logs/2024-05-01/collect/flight_x.fl".
 */
public class FlightLogPaths {
    public static final String FLIGHT_LOG_DIR = "/" + AppConfig.PLAYBACK_FILTER;
    private static final FlightLogPaths INSTANCE = new FlightLogPaths();

    public final String collectDir = "/collect";

    public static FlightLogPaths getInstance() {
        return INSTANCE;
    }
}
