/*
 * Builds a landing confirm panel in attach. dispatch sets the controller as that panel's listener
 * and throws NullPointerException if attach has not run.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.LandingConfirmPanel;

public class PreviewViewDelegate extends ViewDelegate {

    private LandingConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new LandingConfirmPanel(activity, view);
    }

    public void updateFlags(boolean add, boolean start) {
    }

    public void dispatch(MidaRoPanel controller) {
        delegate.setListener(controller);
    }
}
