/*
 * Wraps an X8GalbeVanConfirmView: attach creates it, updateFlags forwards the input and save flags
 * to its enabled-state update, and dispatch sets the controller as its listener. Both work only
 * after attach.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.X8GalbeVanConfirmView;

public class ToggleViewDelegate extends ViewDelegate {

    private X8GalbeVanConfirmView delegate;

    public void attach(Activity activity, View view) {
        delegate = new X8GalbeVanConfirmView(activity, view);
    }

    public void updateFlags(boolean input, boolean save) {
        delegate.updateEnabledState(input, save);
    }

    public void dispatch(MidaRoPanel controller) {
        delegate.setListener(controller);
    }
}
