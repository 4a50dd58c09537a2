package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import flightmode.ConfigConfirmView;

import app.midaro.panel.MidaRoPanel;

public class ConfigBridge extends ViewBridge {
    private ConfigConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        // Each call replaces the view; applyConfig throws until attach has run.
        confirmView = new ConfigConfirmView(activity, view);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.applyConfig(dialog);
    }
}
