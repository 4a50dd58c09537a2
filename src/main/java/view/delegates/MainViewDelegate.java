/*
 * Wraps a gravitation execute panel, which is built from the main activity type and a drone
 * command object. attach creates it; update then passes it the task listener and flight facade and
 * throws NullPointerException if attach has not run.
 */
package view.delegates;

import android.view.View;

import com.briritor.app.x8s.ui.activity.X8sMainActivity;

import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.base2.TaskListener;
import app.ai.ui.AiGravitationExecutePanel;

public class MainViewDelegate extends ViewDelegate {

    private AiGravitationExecutePanel delegate;

    public void attach(X8sMainActivity activity, View view, DroneCommands vehicle) {
        delegate = new AiGravitationExecutePanel(activity, view, vehicle);
    }

    public void update(TaskListener controller, FlightFacade persistence) {
        delegate.setControllers(controller, persistence);
    }
}
