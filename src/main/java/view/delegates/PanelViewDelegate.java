/*
 * Wraps a surround confirm panel built in attach. updateFlags forwards the add and start flags to
 * its confirm-enable setter, and dispatch sets the controller as its listener; both work only
 * after attach.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.SurroundConfirmPanel;

public class PanelViewDelegate extends ViewDelegate {

    private SurroundConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new SurroundConfirmPanel(activity, view);
    }

    public void updateFlags(boolean add, boolean start) {
        delegate.setConfirmEnabled(add, start);
    }

    public void dispatch(MidaRoPanel controller) {
        delegate.setListener(controller);
    }
}
