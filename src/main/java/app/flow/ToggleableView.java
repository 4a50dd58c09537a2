/*
 * Control panel whose show and hide also set the shared static MapInitializer.useDefaultSettings.
 * The flag is false while shown and true once hidden, and it is written after the base visibility
 * change.
 */
package app.flow;

import android.view.View;

import app.map2.MapInitializer;

public abstract class ToggleableView extends BaseControlView {


    public ToggleableView(View root) {
        super(root);
    }

    @Override
    public void hideView() {
        super.hideView();
        MapInitializer.useDefaultSettings = true;
    }

    @Override
    public void showView() {
        super.showView();
        MapInitializer.useDefaultSettings = false;
    }

}
