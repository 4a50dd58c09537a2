/*
 * Reads the page, record and GPS flags from DroneManager in field initializers, so drone state and
 * GPS state must both be non-null at construction.
 */
package app.flow;

import android.app.Activity;
import android.view.View;

import app.aircraft.DroneManager;

public class SettingsSnapshot {

    protected boolean featureFlagA = DroneManager.getInstance().getDroneState().getPagesFlag();
    protected boolean featureFlagB = DroneManager.getInstance().getDroneState().getRecordFlag();
    protected boolean featureFlagC = DroneManager.getInstance().getGpsState().getGpsFlag();

    public SettingsSnapshot(Activity activity, View view) {
    }
}
