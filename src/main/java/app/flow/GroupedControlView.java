/*
 * Control panel base that adds recursive enabling and disabling of nested view groups. It also
 * adds content view and min/max value fields, and default state hooks that subclasses may
 * override.
 */
package app.flow;

import android.view.View;
import android.view.ViewGroup;

public abstract class GroupedControlView extends BaseControlView {

    protected View contentView;
    protected int minValue;
    protected int maxValue;

    /**
     * Recurses into nested ViewGroups and changes only leaf views. Each leaf gets setEnabled and
     * alpha 1.0 when enabled, or 0.6 when disabled. A null or empty argument list does nothing.
     * Example: a layout holding a Button and a FrameLayout with a TextView dims and disables the
     * Button and the TextView, but neither layout.
     */
    public void setChildrenEnabled(boolean enabled, ViewGroup... viewGroups) {
        if (viewGroups == null || viewGroups.length <= 0) {
            return;
        }

        for (ViewGroup vg : viewGroups) {
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setChildrenEnabled(enabled, (ViewGroup) child);
                } else {
                    child.setEnabled(enabled);
                    if (enabled) {
                        child.setAlpha(1.0f);
                    } else {
                        child.setAlpha(0.6f);
                    }
                }
            }
        }
    }
    public GroupedControlView(View root) {
        super(root);
    }

    /**
     * The default reports false; subclasses can return their own state.
     */
    public boolean isEnabledState() {
        return false;
    }

    public void onEnabledChanged(boolean enabled) {
        // Can be overridden
    }
}
