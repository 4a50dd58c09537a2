package settings;

public class DeviceSettings {

    /**
     * When set, DevicePoller does not ask the flight controller for its version.
     */
    public static boolean skipFcQuery;
}
