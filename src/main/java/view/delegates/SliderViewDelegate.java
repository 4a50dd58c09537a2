/*
 * Manages a return-home panel built in attach. dispatch wires the controller and control commands
 * into it, and handle shows the flag that matches the given drone state; both need attach first.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.midaro.mission.ControlCommands;
import model.DroneInfo;
import app.ai.ui.ReturnHomePanel;

public class SliderViewDelegate extends ViewDelegate {

    private ReturnHomePanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new ReturnHomePanel(activity, view);
    }

    public void updateFlags(boolean statusReady, boolean isHome) {
    }

    public void dispatch(MidaRoPanel controller, ControlCommands control) {
        delegate.setup(controller, control);
    }

    public void handle(DroneInfo droneInfo) {
        delegate.showFlagForState(droneInfo);
    }
}
