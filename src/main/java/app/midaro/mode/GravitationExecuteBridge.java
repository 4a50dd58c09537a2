/*
 * Wraps a GravitationExecuteView that init builds from the main activity, root view and drone
 * command object. bindTarget then gives it the action callback and flight facade, and fails if
 * init has not run.
 */
package app.midaro.mode;

import android.view.View;

import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

import ai.flightmode.GravitationExecuteView;

import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.flow.TripleActionCallback;

public class GravitationExecuteBridge extends ViewBridge {

    private GravitationExecuteView executeView;

    public void init(X8sMainActivity activity, View view, DroneCommands mapController) {
        executeView = new GravitationExecuteView(activity, view, mapController);
    }

    public void bindTarget(TripleActionCallback d, FlightFacade model) {
        executeView.setDependencies(d, model);
    }
}
