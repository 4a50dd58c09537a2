/*
 * Creates an aerial photo confirm view in attach, and update gives it the controller as presenter;
 * update needs attach to have run.
 */
package view.delegates;

import android.app.Activity;
import android.view.View;

import app.model2.MidaRoPanel;
import app.ai.ui.AiAerialPhotoConfirmView;

public class PrimaryViewDelegate extends ViewDelegate {

    private AiAerialPhotoConfirmView delegate;

    public void attach(Activity activity, View view) {
        delegate = new AiAerialPhotoConfirmView(activity, view);
    }

    public void update(MidaRoPanel controller) {
        delegate.setPresenter(controller);
    }
}
