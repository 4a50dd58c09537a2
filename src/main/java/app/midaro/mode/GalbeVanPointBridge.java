/*
 * Holds one AiLinePointPanel and forwards map, point and range calls to it. The panel comes from
 * init, which builds it once with points and flight data, or from bindTarget, which always builds
 * a fresh bare one. Count and emptiness queries tolerate a missing panel, but every other
 * forwarder needs one.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;

import ai.flightmode.AiLinePointPanel;

import app.ai.flight.GalbeVanPanel;
import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.panel.MapVideoController;
import app.flight.FlightParams;
import app.flow.TripleActionCallback;

import follow.FollowState;

import java.util.List;

/**
 * Does not override attach; init builds on the view passed to it.
 */
public class GalbeVanPointBridge extends ViewBridge {

    private AiLinePointPanel panel;

    /**
     * On repeat calls the activity, view, points and model are ignored; only b reaches the
     * existing panel.
     */
    public void init(X8sMainActivity activity, View view, DroneCommands mapController, List<FollowState> nextItem, FlightFacade model, boolean b) {
        if (panel == null) {
            panel = new AiLinePointPanel(activity, view, mapController);
            panel.setPoints(nextItem);
            panel.setFlight(model);
            panel.setFlag(b);
        } else {
            panel.setFlag(b);
        }
    }

    public int getCount() {
        // Reports 0 before any panel exists, so callers need no null check.
        return panel == null ? 0 : panel.getCount();
    }

    public int getSelectedCount() {
        return panel == null ? 0 : panel.getSelectedCount();
    }

    public void bindTarget(Activity activity, View view, DroneCommands d) {
        panel = new AiLinePointPanel(activity, view, d);
    }

    public boolean isEmpty() {
        // Counts a missing panel as empty, so it returns true before init or bindTarget.
        return panel == null || panel.isEmpty();
    }

    public void setZoom(int pos) {
        panel.setZoom(pos);
    }

    public void setPoint(X8GalbeVanPointInfo info) {
        panel.setPoint(info);
    }

    public void bindData(TripleActionCallback d, FlightFacade model, MapVideoController mapController,
                         FlightParams params, GalbeVanPanel panel) {
        // The parameter named panel shadows the field, so this.panel is the target and the
        // parameter is passed along.
        this.panel.bindData(d, model, mapController, params, panel);
    }

    public void setRange(int mode, float zoom, List<FollowState> nextItem, GalbeVanPanel.LineMode lineMode) {
        panel.setRange(mode, zoom, nextItem, lineMode);
    }
}
