/*
 * Drives a follow confirm panel built in attach. updateFlags forwards two flags to its
 * confirm-enable setter, and dispatch installs the controller as its navigator; neither works
 * before attach.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.AiFollowConfirmPanel;

public class GestureViewDelegate extends ViewDelegate {

    private AiFollowConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new AiFollowConfirmPanel(activity, view);
    }

    public void updateFlags(boolean activeA, boolean activeB) {
        delegate.setConfirmEnabled(activeA, activeB);
    }

    public void dispatch(MidaRoPanel controller) {
        delegate.setNavigator(controller);
    }
}
