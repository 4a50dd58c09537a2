/*
 * Wraps a ScrewNextView built in attach. bindData supplies the action callback, flight facade,
 * screw view, altitude and yaw, and setEvent refreshes the view from each AutoFcSportState. Each
 * method needs attach first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.ScrewNextView;

import app.ai.flight.FlyScrewView;
import app.midaro.mission.FlightFacade;
import app.flow.TripleActionCallback;
import app.model3.AutoFcSportState;

public class ScrewNextBridge extends ViewBridge {

    private ScrewNextView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new ScrewNextView(activity, view);
    }

    public void bindData(TripleActionCallback callback, FlightFacade model,
                         FlyScrewView screw, float altitude, float yaw) {
        confirmView.setData(callback, model, screw, altitude, yaw);
    }

    public void setEvent(AutoFcSportState event) {
        confirmView.refreshFromDrone(event);
    }

    public void setScale(float v) {
        // The value goes to the view's setDistance, whatever this method's name suggests.
        confirmView.setDistance(v);
    }
}
