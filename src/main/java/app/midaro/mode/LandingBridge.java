/*
 * Wraps a LandingView built in attach over the given root view; applyConfig installs the panel as
 * its callback and needs attach to have run.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.LandingView;

import app.midaro.panel.MidaRoPanel;

public class LandingBridge extends ViewBridge {

    private LandingView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new LandingView(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setCallback(dialog);
    }
}
