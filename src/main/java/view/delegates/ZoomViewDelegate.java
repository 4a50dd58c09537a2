/*
 * Builds a ScrewConfirmPanel in attach. update then registers the controller as its listener and
 * needs attach to have run first.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.ScrewConfirmPanel;

public class ZoomViewDelegate extends ViewDelegate {

    private ScrewConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new ScrewConfirmPanel(activity, view);
    }

    public void update(MidaRoPanel controller) {
        delegate.setListener(controller);
    }
}
