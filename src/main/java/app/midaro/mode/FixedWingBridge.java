/*
 * Wraps a FixedWingConfirmView built in attach. setFlags forwards the two confirm-enable flags and
 * applyConfig registers the panel as listener; both dereference the view, so attach must come
 * first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.FixedWingConfirmView;

import app.midaro.panel.MidaRoPanel;
import app.model3.AutoFcSportState;

public class FixedWingBridge extends ViewBridge {

    private FixedWingConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new FixedWingConfirmView(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.setConfirmEnabled(flag, b);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setListener(dialog);
    }

    public void setEvent(AutoFcSportState fcSportState) {
    }
}
