/*
 * Wraps a point confirm panel: attach builds it, updateFlags passes the add and start flags to its
 * confirm-enable setter, and dispatch registers the controller as its listener. attach must come
 * first.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.AiPointConfirmPanel;

public class MeterViewDelegate extends ViewDelegate {

    private AiPointConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new AiPointConfirmPanel(activity, view);
    }

    public void updateFlags(boolean add, boolean start) {
        delegate.setConfirmEnabled(add, start);
    }

    public void dispatch(MidaRoPanel controller) {
        delegate.setListener(controller);
    }
}
