/*
 * Two-step view setup; BaseView calls bindView with its root and then initViews.
 */
package app.base2;

import android.view.View;

public interface ViewBinder {
    void bindView(View rootView);

    void initViews();
}
