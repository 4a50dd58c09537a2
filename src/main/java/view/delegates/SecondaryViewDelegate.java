/*
 * Wraps an auto photo confirm view: attach builds it, updateFlags passes the status-good and
 * flying flags to its confirm-enable setter, and dispatch sets the controller as presenter. Call
 * attach before either.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.AiAutoPhotoConfirmView;

public class SecondaryViewDelegate extends ViewDelegate {


    private AiAutoPhotoConfirmView delegate;

    public void attach(Activity activity, View view) {
        delegate = new AiAutoPhotoConfirmView(activity, view);
    }

    public void updateFlags(boolean statusGood, boolean isFlying) {
        delegate.setConfirmEnabled(statusGood, isFlying);
    }

    public void dispatch(MidaRoPanel controller) {
        delegate.setPresenter(controller);
    }
}
