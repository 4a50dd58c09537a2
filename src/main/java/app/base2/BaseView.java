/*
 * Base for a screen section wrapped around a root view. The constructor stores the root, has the
 * subclass bind and initialise its views, then refreshState copies remote, local, mode, connection
 * and relay flags from the DroneManager singleton. contentView is the part that showView and
 * hideView toggle. The remaining lifecycle hooks are empty defaults for subclasses.
 */
package app.base2;

import android.view.View;
import app.aircraft.DroneManager;

public abstract class BaseView implements ViewBinder {

    protected View contentView;

    protected View rootView;

    protected boolean contentReady;
    protected boolean isDeviceConnected;
    protected int modeState;
    protected boolean isLocalEnabled;

    protected boolean isRemoteEnabled;
    protected boolean isRelayConnected;

    public BaseView(View rootView) {
        this.rootView = rootView;
        // These run inside the superclass constructor, before a subclass's field initializers and
        // constructor body, so bindView and initViews cannot rely on fields set there.
        bindView(rootView);
        initViews();
        refreshState();
    }

    public void hideView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    public void refreshState() {
        // Each state object is checked for null on its own; when one is null, its flags keep their
        // previous values, which are false or 0 on the first call.
        if (DroneManager.getInstance().getDeviceState() != null) {
            this.isRemoteEnabled = DroneManager.getInstance().getDeviceState().isRemoteEnabled();
            this.isLocalEnabled = DroneManager.getInstance().getDeviceState().isLocalEnabled();
            this.modeState = DroneManager.getInstance().getDeviceState().getMode();
        }
        if (DroneManager.getInstance().getConnectState() != null) {
            this.isDeviceConnected = DroneManager.getInstance().getConnectState().isConnected();
        }
        if (DroneManager.getInstance().getRelayState() != null) {
            this.isRelayConnected = DroneManager.getInstance().getRelayState().isConnectRelay();
        }
    }

    public void onAttach() {

    }

    public boolean isInMode() {
        return this.modeState == 2 || this.modeState == 3;
    }

    public boolean isContentReady() {
        return this.contentReady;
    }

    public String getResString(int stringId) {
        // Returns an empty string when there is no root view to get resources from.
        return this.rootView != null ? this.rootView.getContext().getResources().getString(stringId) : "";
    }

    public void onReset() {
    }

    public void showView() {
        if ((null != this.contentView)) {
            this.contentView.setVisibility(View.VISIBLE);
        }
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean isFocus) {
    }
}
