/*
 * Wraps a TtipodConfirmPanel built in attach over the given root view; applyConfig sets the panel
 * as its controller and needs attach to have run.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import app.ai.ui.TtipodConfirmPanel;

import app.midaro.panel.MidaRoPanel;

public class ConfigBridge extends ViewBridge {
    private TtipodConfirmPanel confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new TtipodConfirmPanel(activity, view);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setController(dialog);
    }
}
