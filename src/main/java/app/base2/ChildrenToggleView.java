/*
 * BaseView subclass that adds a target view, item and page counters, swipe hooks that are off by
 * default, and a helper that enables or disables every leaf view inside given groups.
 */
package app.base2;

import android.view.View;
import android.view.ViewGroup;

public abstract class ChildrenToggleView extends BaseView {

    protected View target;
    protected int itemCount;
    protected int pageIndex;

    public ChildrenToggleView(View view) {
        super(view);
    }
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Recurses into nested ViewGroups but only changes leaf views, each getting setEnabled plus
     * alpha 1 when enabled or 0.6 when disabled; the groups themselves are not changed, and null
     * or empty varargs do nothing.
     */
    public void setChildrenEnabled(boolean isEnable, ViewGroup... viewGroups) {
        if (viewGroups != null && viewGroups.length > 0) {
            for (ViewGroup viewGroup : viewGroups) {
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = viewGroup.getChildAt(i);
                    if (childView instanceof ViewGroup) {
                        setChildrenEnabled(isEnable, (ViewGroup) childView);
                    } else {
                        childView.setEnabled(isEnable);
                        if (isEnable) {
                            childView.setAlpha(1f);
                        } else {
                            childView.setAlpha(0.6f);
                        }
                    }
                }
            }
        }
    }

    public void onSwipeChanged(boolean isSwiping) {
    }

}
