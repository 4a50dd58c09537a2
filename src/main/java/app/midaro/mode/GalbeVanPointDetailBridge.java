package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import flightmode.AiLinePointDetailView;

import aiflight.GalbeVanPanel;
import app.midaro.panel.MapVideoController;

import follow.FollowState;

public class GalbeVanPointDetailBridge extends ViewBridge {

    private AiLinePointDetailView detailView;

    /**
     * Builds a new detail view on every call; mode, item, map controller and panel go straight
     * through.
     */
    public void init(Activity activity, View view, int mode, FollowState item, MapVideoController mapController, GalbeVanPanel panel) {
        this.detailView = new AiLinePointDetailView(activity, view, mode, item, mapController, panel);
    }
}
