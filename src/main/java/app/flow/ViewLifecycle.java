/*
 * Hooks that BaseControlView's constructor calls, bindView with the root view and then initViews.
 */
package app.flow;

import android.view.View;

public interface ViewLifecycle {
    void bindView(View view);
    void initViews();
}
