/*
 * Builds a SarConfirmPanel in attach. update then sets the controller as its listener and throws
 * NullPointerException if attach was skipped.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.SarConfirmPanel;

public class ScrollViewDelegate extends ViewDelegate {

    private SarConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new SarConfirmPanel(activity, view);
    }

    public void update(MidaRoPanel controller) {
        delegate.setListener(controller);
    }
}
