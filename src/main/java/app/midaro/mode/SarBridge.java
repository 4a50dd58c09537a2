/*
 * Wraps a SarConfirmView built in attach over the root view; applyConfig makes the panel its
 * controller and needs attach first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.SarConfirmView;

import app.midaro.panel.MidaRoPanel;

public class SarBridge extends ViewBridge {
    private SarConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new SarConfirmView(activity, view);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setController(dialog);
    }
}
