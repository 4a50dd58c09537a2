package app.flow;

/**
 * What the flight screen's status bar, drone info view and map ask of their host: the settings
 * pages they open, stopping the live stream, leaving the screen, and a map that cannot be shown.
 */
public interface AircraftState {
    void onRcClick();

    void onFcClick();

    void onLiveStop();

    void onFcSettingClick();

    void onExit();

    void onGimbalClick();

    void onBatteryClick();

    void onFcStatusClick();

    void onDroneStateClick();

    void onChannelClick();

    /**
     * Called after the map has told the user it cannot be shown; a host that needs nothing more
     * keeps this.
     */
    default void onMapUnavailable() {
    }
}
