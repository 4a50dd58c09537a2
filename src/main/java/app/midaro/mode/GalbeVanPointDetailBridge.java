/*
 * Builds an ai.flightmode.GalbeVanPanel in init from the root view, a mode, one FollowState, the
 * map controller and an app.ai.flight.GalbeVanPanel, and keeps it in detailView.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import app.ai.flight.GalbeVanPanel;
import app.midaro.panel.MapVideoController;

import follow.FollowState;

public class GalbeVanPointDetailBridge extends ViewBridge {

    private ai.flightmode.GalbeVanPanel detailView;

    public void init(Activity activity, View view, int mode, FollowState item, MapVideoController mapController, GalbeVanPanel panel) {
        this.detailView = new ai.flightmode.GalbeVanPanel(activity, view, mode, item, mapController, panel);
    }
}
