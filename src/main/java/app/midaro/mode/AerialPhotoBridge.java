/*
 * Wraps an AerialPhotoConfirmView: attach builds it over the given root view, and applyConfig then
 * registers the panel as its listener, so attach must run first.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import ai.flightmode.AerialPhotoConfirmView;

import app.midaro.panel.MidaRoPanel;

public class AerialPhotoBridge extends ViewBridge {

    private AerialPhotoConfirmView confirmView;

    @Override
    public void attach(Activity activity, View view) {
        confirmView = new AerialPhotoConfirmView(activity, view);
    }

    public void applyConfig(MidaRoPanel dialog) {
        confirmView.setListener(dialog);
    }
}
