/*
 * BaseView whose hideView and showView also set the static MapInitializer.overlayHidden flag, true
 * on hide and false on show, even when contentView is null.
 */
package app.base2;

import android.view.View;
import app.map2.MapInitializer;

public abstract class SyncedOverlay extends BaseView {

    @Override
    public void hideView() {
        super.hideView();
        MapInitializer.overlayHidden = true;
    }

    @Override
    public void showView() {
        super.showView();
        MapInitializer.overlayHidden = false;
    }

    public SyncedOverlay(View rootView) {
        super(rootView);
    }
}
