package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import flightmode.FlagConfirmView;

import app.midaro.panel.MidaRoPanel;

public class FlagBridge extends ViewBridge {

    private FlagConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        // Each call replaces the view; setFlags and applyConfig require attach first.
        confirmView = new FlagConfirmView(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.setFlags(flag, b);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.applyConfig(dialog);
    }
}
