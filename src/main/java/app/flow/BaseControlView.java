/*
 * Base for control panels that wrap a root view and keep a snapshot of drone settings. The
 * constructor stores the root view and its context, then calls bindView, initViews and
 * loadSettings in that order. Because of that order, subclass overrides of those hooks run before
 * the subclass's own field initializers and constructor body. Show and hide change the overlay
 * view's visibility, and the remaining lifecycle methods are empty hooks.
 */
package app.flow;

import android.content.Context;
import android.view.View;

import app.aircraft.DroneManager;

public abstract class BaseControlView implements ViewLifecycle {

    protected View rootView;
    protected boolean visibleFlag;
    protected View overlayView;
    protected Context context;
    protected boolean gpsFlag;
    protected boolean pagesFlag ;
    protected boolean recordFlag;
    protected boolean relayFlag;
    /**
     * Written only by loadSettings and read only by isConnected.
     */
    private int connectionState;


    public BaseControlView(View view) {
        this.rootView = view;
        this.context = rootView.getContext();
        bindView(view);
        initViews();
        loadSettings();
    }

    /**
     * Does nothing until a subclass assigns overlayView; showView works the same way.
     */
    public void hideView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Each state object is checked for null separately. When one is missing, its flags keep their
     * previous values, which are false and 0 on the first call from the constructor.
     */
    public void loadSettings() {
            if(DroneManager.getInstance().getDroneState() != null){
                pagesFlag = DroneManager.getInstance().getDroneState().getPagesFlag();
                recordFlag = DroneManager.getInstance().getDroneState().getRecordFlag();
                connectionState = DroneManager.getInstance().getDroneState().getConnectionState();
            }
        if(DroneManager.getInstance().getGpsState() != null){
            gpsFlag = DroneManager.getInstance().getGpsState().getGpsFlag();
        }
        if(DroneManager.getInstance().getRelayState() != null){
            relayFlag =  DroneManager.getInstance().getRelayState().isConnectRelay();
        }

    }

    /**
     * Returns an empty string instead of failing when rootView is null.
     */
    public String getStringById(int resId){
        return rootView != null ? rootView.getContext().getResources().getString(resId) : "";
    }

    /**
     * The settings menu closes every page but the open one; pages override this to close their own
     * content.
     */
    public void closeUi() {
        hideView();
    }

    public void showView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * The drone link came up or went down; the panel reacts in onVisibilityChanged.
     */
    public void setConnected(boolean connected) {
        onVisibilityChanged(connected);
    }

    public void onPause() {
    }

    public void onResume() {
    }


    public void onDestroy() {
    }

    public boolean isShowing() {
        return visibleFlag;
    }

    /**
     * True only for connection states 2 and 3. Any other value, including the default 0 when no
     * drone state was loaded, counts as disconnected.
     */
    public boolean isConnected() {
        return connectionState == 2 || connectionState == 3;
    }
}
