/*
 * Wraps an AiTakeoffPanel built in attach. setFlags passes the two confirm-enable flags through
 * and applyConfig makes the panel its controller; both require attach first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import app.ai.ui.AiTakeoffPanel;

import app.midaro.panel.MidaRoPanel;

public class FlagBridge extends ViewBridge {

    private AiTakeoffPanel confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new AiTakeoffPanel(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.setConfirmEnabled(flag, b);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setController(dialog);
    }
}
