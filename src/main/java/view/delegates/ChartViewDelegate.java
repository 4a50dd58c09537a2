/*
 * Wraps one follow confirm panel: attach builds it from an activity and view, update wires its
 * callbacks, and dispatch shows a follow state on it. Until attach runs the panel is null, so the
 * other two calls throw NullPointerException.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.midaro.mission.FlightFacade;
import follow.FollowState;
import app.base2.TaskListener;
import app.ai.ui.FollowConfirmPanel;

public class ChartViewDelegate extends ViewDelegate {

    private FollowConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new FollowConfirmPanel(activity, view);
    }

    public void update(TaskListener controller, FlightFacade persistence) {
        delegate.setCallbacks(controller, persistence);
    }

    public void dispatch(FollowState mission) {
        delegate.showMission(mission);
    }
}
