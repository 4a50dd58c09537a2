/*
 * Drives a takeoff panel created in attach: updateFlags forwards two confirm-enable flags and
 * dispatch sets its controller. Both need attach to have run first.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.AiTakeoffPanel;

public class FrameViewDelegate extends ViewDelegate {

    private AiTakeoffPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new AiTakeoffPanel(activity, view);
    }

    public void updateFlags(boolean a, boolean b) {
        delegate.setConfirmEnabled(a, b);
    }

    public void dispatch(MidaRoPanel controller) {
        delegate.setController(controller);
    }
}
