/*
 * Wraps a GalbeVanMenuPanel built in attach. setFlags maps onto the panel's updateEnabled and
 * applyConfig makes the panel its controller; both need attach first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.GalbeVanMenuPanel;

import app.midaro.panel.MidaRoPanel;

public class GalbeVanMenuBridge extends ViewBridge {

    private GalbeVanMenuPanel confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new GalbeVanMenuPanel(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.updateEnabled(flag, b);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setController(dialog);
    }
}
