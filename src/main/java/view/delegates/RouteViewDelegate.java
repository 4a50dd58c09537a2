/*
 * Wraps a ScrewPanel. attach builds it; update supplies the listener, facade, orbit panel and the
 * hot and slow zone distances in meters; dispatch refreshes it from drone info; setProgress passes
 * its value on as the panel's maximum distance. Every call after attach goes straight to the
 * panel, so any of them throws NullPointerException before attach.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.midaro.mission.FlightFacade;
import app.base2.TaskListener;
import ai.mission.FlyScrewPanel;
import model.DroneInfo;
import app.ai.ui.ScrewPanel;

public class RouteViewDelegate extends ViewDelegate {

    private ScrewPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new ScrewPanel(activity, view);
    }

    public void update(TaskListener controller, FlightFacade persistence, FlyScrewPanel orbit,
                       float hotZoneMeters, float slowZoneMeters) {
        delegate.setup(controller, persistence, orbit, hotZoneMeters, slowZoneMeters);
    }

    public void dispatch(DroneInfo droneInfo) {
        delegate.refreshState(droneInfo);
    }

    public void setProgress(float progress) {
        delegate.setMaxDistance(progress);
    }
}
