/*
 * Wraps an AutoPhotoConfirmView built in attach. setFlags forwards the two confirm-enable flags
 * and applyConfig registers the panel as listener; both need attach first, because the view field
 * starts null.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.AutoPhotoConfirmView;

import app.midaro.panel.MidaRoPanel;

public class AutoPhotoBridge extends ViewBridge {

    private AutoPhotoConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new AutoPhotoConfirmView(activity, view);
    }

    public void setFlags(boolean flag, boolean b) {
        confirmView.setConfirmEnabled(flag, b);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setListener(dialog);
    }
}
