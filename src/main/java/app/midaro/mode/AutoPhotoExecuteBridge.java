/*
 * Wraps an AutoPhotoExecuteConfirmView that init builds from the root view and two integer
 * settings, not through attach. bindTarget then hands it the action callback, flight facade and
 * panel, and setCallback submits a heading request through it.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.AutoPhotoExecuteConfirmView;

import app.ai.flight.AutoPhotoPanel;
import app.midaro.mission.FlightFacade;
import app.flow.HeadingCallback;
import app.flow.TripleActionCallback;

public class AutoPhotoExecuteBridge extends ViewBridge {

    private AutoPhotoExecuteConfirmView executeView;

    public void init(Activity activity, View view, int hover, int collect) {
        this.executeView = new AutoPhotoExecuteConfirmView(activity, view, hover, collect);
    }

    public void bindTarget(TripleActionCallback d, FlightFacade model, AutoPhotoPanel callback) {
        executeView.setDependencies(d, model, callback);
    }

    /**
     * Only delegates to the view's updateLabels, and like every other method here it needs init to
     * have run.
     */
    public void release() {
        executeView.updateLabels();
    }

    public void setCallback(HeadingCallback callback) {
        executeView.submitRequest(callback);
    }
}
