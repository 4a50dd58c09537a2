/*
 * Wraps a HeadingLockConfirmView built in attach. applyConfig installs the panel as its callback
 * and setEvent pushes each flight-controller state to the view's angle update; both need attach
 * first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.HeadingLockConfirmView;

import app.midaro.panel.MidaRoPanel;
import app.model3.AutoFcSportState;

public class HeadingLockBridge extends ViewBridge {
    private HeadingLockConfirmView confirmView;


    @Override
    public void attach(Activity activity, View view) {
        confirmView = new HeadingLockConfirmView(activity, view);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setCallback(dialog);
    }

    public void setEvent(AutoFcSportState fcSportState) {
        confirmView.updateAngle(fcSportState);
    }
}
