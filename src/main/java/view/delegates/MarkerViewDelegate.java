/*
 * Builds a GalbeVanPanel from the point counter, follow state, map-video switcher and settings
 * given to attach. The delegate keeps that panel but offers no other call on it.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MapVideoSwitcher;
import follow.FollowState;
import ai.mission.AppSettings;
import app.ai.ui.GalbeVanPanel;

public class MarkerViewDelegate extends ViewDelegate {

    private GalbeVanPanel delegate;

    public void attach(Activity activity, View view, int pointCounter, FollowState track,
                       MapVideoSwitcher switcher, AppSettings presentation) {
        delegate = new GalbeVanPanel(activity, view, pointCounter, track, switcher, presentation);
    }
}
