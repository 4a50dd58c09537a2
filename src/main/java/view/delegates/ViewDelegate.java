/*
 * Base for the panel delegates, holding a view and an index set through setIndex.
 */
package view.delegates;

import android.view.View;

public abstract class ViewDelegate {

    protected View view;
    protected int index;

    public void setIndex(int index) {
        this.index = index;
    }

}
