/*
 * Wraps a GravitationConfirmView built in attach. setFlags maps onto the view's onToggle and
 * applyConfig installs the panel as its callback, so attach must run first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.GravitationConfirmView;

import app.midaro.panel.MidaRoPanel;

public class GravitationBridge extends ViewBridge {

    private GravitationConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new GravitationConfirmView(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.onToggle(flag, b);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setCallback(dialog);
    }
}
