/*
 * Manages a heading-lock confirm panel created in attach. update registers the controller as its
 * listener, and dispatch passes drone info so the panel updates its angle; both require attach
 * first.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import model.DroneInfo;
import app.ai.ui.HeadingLockConfirmPanel;

public class OverlayViewDelegate extends ViewDelegate {

    private HeadingLockConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new HeadingLockConfirmPanel(activity, view);
    }

    public void update(MidaRoPanel controller) {
        delegate.setListener(controller);
    }

    public void dispatch(DroneInfo droneInfo) {
        delegate.updateAngle(droneInfo);
    }
}
