/*
 * Reports whether five onboard modules are OK by asking a shared LeftToolsPanel for its left-tools
 * view and querying it by module key. setStatusProvider must run first, because statusProvider is
 * used without a null check. If the left-tools view is absent, every check returns false.
 */
package app.device;

import app.model2.LeftToolsPanel;

public class SensorStatus {
    private static LeftToolsPanel statusProvider;

    public static boolean isBatteryOk() {
        return statusProvider.getLeftTools() != null ? statusProvider.getLeftTools().isModuleOk("BAT") : false;
    }

    public static boolean isCompassOk() {
        return statusProvider.getLeftTools() != null ? statusProvider.getLeftTools().isModuleOk("Compass") : false;
    }

    public static boolean isGcOk() {
        return statusProvider.getLeftTools() != null ? statusProvider.getLeftTools().isModuleOk("GC") : false;
    }

    public static boolean isGpsOk() {
        return statusProvider.getLeftTools() != null ? statusProvider.getLeftTools().isModuleOk("GPS") : false;
    }

    public static boolean isImuOk() {
        return statusProvider.getLeftTools() != null ? statusProvider.getLeftTools().isModuleOk("IMU") : false;
    }

    public static void setStatusProvider(LeftToolsPanel provider) {
        statusProvider = provider;
    }

}
