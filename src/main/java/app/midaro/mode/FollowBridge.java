/*
 * Wraps a FollowConfirmView built in attach. setFlags passes the two confirm-enable flags through
 * and applyConfig installs the panel as its callback; call attach before either.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.FollowConfirmView;

import app.midaro.panel.MidaRoPanel;

public class FollowBridge extends ViewBridge {
    private FollowConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new FollowConfirmView(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.setConfirmEnabled(flag, b);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setCallback(dialog);
    }
}
