/*
 * Builds a TtipodConfirmPanel in attach, and update later hands it the controller; calling update
 * before attach throws NullPointerException.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.TtipodConfirmPanel;

public class CursorViewDelegate extends ViewDelegate {

    private TtipodConfirmPanel delegate;

    public void attach(Activity activity, View view) {
        delegate = new TtipodConfirmPanel(activity, view);
    }

    public void update(MidaRoPanel controller) {
        delegate.setController(controller);
    }
}
