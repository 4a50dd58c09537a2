/*
 * Wraps a fixed-wing confirm view: attach builds it, updateFlags passes the primary and secondary
 * flags to its confirm-enable setter, and dispatch sets the controller as presenter. Both calls
 * dereference the view, so attach must run first.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import model.DroneInfo;
import app.ai.ui.AiFixedWingConfirmView;

public class TouchViewDelegate extends ViewDelegate {

    private AiFixedWingConfirmView delegate;

    public void attach(Activity activity, View view) {
        delegate = new AiFixedWingConfirmView(activity, view);
    }

    public void updateFlags(boolean activePrimary, boolean activeSecondary) {
        delegate.setConfirmEnabled(activePrimary, activeSecondary);
    }

    public void dispatch(MidaRoPanel controller) {
        delegate.setPresenter(controller);
    }

    public void ignore(DroneInfo droneInfo) {
    }
}
