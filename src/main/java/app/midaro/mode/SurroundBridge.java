/*
 * Wraps a SurroundConfirmView built in attach. setFlags forwards the two confirm-enable flags and
 * applyConfig makes the panel its controller; both need attach first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.SurroundConfirmView;

import app.midaro.panel.MidaRoPanel;

public class SurroundBridge extends ViewBridge {

    private SurroundConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new SurroundConfirmView(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.setConfirmEnabled(flag, b);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setController(dialog);
    }
}
