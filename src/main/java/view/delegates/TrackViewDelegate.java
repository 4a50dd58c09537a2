/*
 * Wraps a LineTrackPanel. start builds and configures it at most once, attach builds a bare one,
 * and the other methods read from or forward to whichever panel exists.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import app.model2.MapVideoSwitcher;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import follow.FollowState;
import app.base2.TaskListener;
import ai.mission.AppSettings;
import app.model4.FlightParameter;
import ui.LineTrackPanel;

import java.util.List;

public class TrackViewDelegate extends ViewDelegate {

    private LineTrackPanel delegate;

    public void start(X8sMainActivity activity, View view, DroneCommands vehicle,
                      List<FollowState> stateHolder, FlightFacade persistence, boolean active) {
        // Only the first start creates the panel and gives it states and a flight facade. Later
        // calls, even with a different view or list, only change the active flag.
        if (delegate == null) {
            // Built on the view parameter.
            delegate = new LineTrackPanel(activity, view, vehicle);
            delegate.setStates(stateHolder);
            delegate.setFlightFacade(persistence);
            delegate.setActive(active);
        } else {
            delegate.setActive(active);
        }
    }

    public int getFirstCount() {
        // Returns 0 rather than failing while no panel exists; getSecondCount does the same.
        return delegate == null ? 0 : delegate.getFirstCount();
    }

    public int getSecondCount() {
        return delegate == null ? 0 : delegate.getSecondCount();
    }

    /**
     * Creates the panel for the given view.
     *
     * @param activity   the activity
     * @param view       the view that is to be attached
     * @param vehicle    the drone commands
     */
    public void attach(Activity activity, View view, DroneCommands vehicle) {
        // Replaces any panel made by start. The new panel lacks those states and that facade, and
        // a later start will not add them because the field is no longer null.
        delegate = new LineTrackPanel(activity, view, vehicle);
    }

    public boolean isReady() {
        // Reports true when no panel exists.
        return delegate == null || delegate.isReady();
    }

    public void setMode(int mode) {
        // setMode, addPoint, update and refresh use the panel directly, so they throw
        // NullPointerException before start or attach.
        delegate.setMode(mode);
    }

    public void addPoint(X8GalbeVanPointInfo point) {
        delegate.addPoint(point);
    }

    public void update(TaskListener controller, FlightFacade persistence,
                       MapVideoSwitcher switcher, FlightParameter telemetry, AppSettings presentation) {
        delegate.setDependencies(controller, persistence, switcher, telemetry, presentation);
    }

    public void refresh(int selection, float lineHeight, List<FollowState> stateHolder,
                        AppSettings.Options options) {
        delegate.refresh(selection, lineHeight, stateHolder, options);
    }
}
