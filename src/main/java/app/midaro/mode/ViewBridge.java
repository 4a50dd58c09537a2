/*
 * Base for the mode bridges, holding a root view and a mode; the subclasses that override attach
 * skip super.attach, so view stays null for them.
 */
package app.midaro.mode;

import android.app.Activity;
import android.view.View;

public abstract class ViewBridge {

    protected View view;
    protected int mode;

    public void attach(Activity activity, View view) {
        this.view = view;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
