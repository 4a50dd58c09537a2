/*
 * Wraps a ScrewConfirmView built in attach over the root view; applyConfig makes the panel its
 * controller and needs attach first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.ScrewConfirmView;

import app.midaro.panel.MidaRoPanel;

public class ScrewBridge extends ViewBridge {

    private ScrewConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new ScrewConfirmView(activity, view);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setController(dialog);
    }
}
