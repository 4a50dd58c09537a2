/*
 * Passes lifecycle calls, initialisation and a level setting to one ServiceApiImpl kept in a
 * static field. getInstance returns an eagerly created shared instance.
 */
package app.midaro.mission;

import android.content.Context;

import app.playback.controller.ServiceApiImpl;
import app.playback.view.ToggleListener;

public class ServiceLocator {

    /**
     * Static, yet assigned by the public constructor: every new ServiceLocator replaces the object
     * that all instances forward to, the shared one included.
     */
    private static ServiceApiImpl delegate;
    private static ServiceLocator instance = new ServiceLocator();

    public ServiceLocator() {
        delegate = new ServiceApiImpl();
    }

    public static ServiceLocator getInstance(){
        return instance;
    }

    public void onStart() {
        delegate.onStart();
    }

    public void onStop() {
        delegate.onStop(null);
    }

    public void init(Context context, ToggleListener listener) {
        delegate.init(context, listener);
    }

    public void setLevel(int type) {
        delegate.setLevel(type);
    }

}
