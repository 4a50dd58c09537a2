/*
 * Wraps a surround execute confirm panel. attach creates it and passes the progress coefficient
 * unchanged to its constructor; update then hands it the task listener, flight facade and surround
 * panel in one call, which throws if attach has not run.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.midaro.mission.FlightFacade;
import app.base2.TaskListener;
import ai.mission.AiSurroundPanel;
import app.ai.ui.SurroundExecuteConfirmPanel;

public class FilterViewDelegate extends ViewDelegate {

    private SurroundExecuteConfirmPanel delegate;

    public void attach(Activity activity, View view, float progressCoef) {
        delegate = new SurroundExecuteConfirmPanel(activity, view, progressCoef);
    }

    public void update(TaskListener controller, FlightFacade persistence, AiSurroundPanel dialogs) {
        delegate.setControllers(controller, persistence, dialogs);
    }
}
