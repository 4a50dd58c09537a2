/*
 * Snapshot of the remote-enabled, local-enabled and connected flags, read once from DroneManager
 * at construction, so later changes are not reflected.
 */
package app.base2;

import android.app.Activity;
import android.view.View;
import app.aircraft.DroneManager;

public class ViewSettings {

    protected boolean supportsRelay;
    protected boolean supportsLocalMode;
    protected boolean isDeviceOnline;

    public ViewSettings(Activity activity, View dataView) {
        // Requires getDeviceState and getConnectState to be non-null at this point, because they
        // are dereferenced without checks.
        supportsRelay = DroneManager.getInstance().getDeviceState().isRemoteEnabled();
        supportsLocalMode = DroneManager.getInstance().getDeviceState().isLocalEnabled();
        isDeviceOnline = DroneManager.getInstance().getConnectState().isConnected();
    }
}
