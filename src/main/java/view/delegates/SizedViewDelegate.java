/*
 * Wraps an auto photo execute view that attach builds with a pixel width and height. update
 * supplies the listener, flight facade and auto photo panel; reset asks the view to refresh its
 * summary; handle submits a mission with the given state listener. Each call uses the view
 * directly, so attach must come first.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.midaro.mission.FlightFacade;
import app.base2.StateChangeListener;
import app.base2.TaskListener;
import ai.mission.AutoPhotoPanel;
import app.ai.ui.AiAutoPhotoExecuteView;

public class SizedViewDelegate extends ViewDelegate {

    private AiAutoPhotoExecuteView delegate;

    public void attach(Activity activity, View view, int widthPx, int heightPx) {
        delegate = new AiAutoPhotoExecuteView(activity, view, widthPx, heightPx);
    }

    public void update(TaskListener controller, FlightFacade persistence, AutoPhotoPanel dialogs) {
        delegate.setDependencies(controller, persistence, dialogs);
    }

    public void reset() {
        delegate.refreshSummary();
    }

    public void handle(StateChangeListener listener) {
        delegate.submitMission(listener);
    }
}
