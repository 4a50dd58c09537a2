/*
 * Wraps a PointToPointConfirmPanel built in attach. setFlags forwards the two confirm-enable flags
 * and applyConfig makes the panel its controller; both use the view field, so attach comes first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.PointToPointConfirmPanel;

import app.midaro.panel.MidaRoPanel;

public class PointToPointBridge extends ViewBridge {

    private PointToPointConfirmPanel confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new PointToPointConfirmPanel(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.setConfirmEnabled(flag, b);
    }

    public void applyConfig(MidaRoPanel midaRoPanel) {
        confirmView.setController(midaRoPanel);
    }
}
