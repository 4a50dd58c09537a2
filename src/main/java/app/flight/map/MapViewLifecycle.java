/*
 * Declares the calls a host forwards to a map view: init with no-fly data and a callback, the
 * render mode, the view itself, and the Android lifecycle events.
 */
package app.flight.map;

import android.os.Bundle;
import android.view.View;

import app.model3.AckNoFlyNormal;
import app.callback.MapCallback;

public interface MapViewLifecycle {
    void init(AckNoFlyNormal seg,  MapCallback callback);
    void setRenderMode(int livePreviewGmap);
    View getView();
    void onCreate(Bundle savedInstanceState);
    void onPause();
    void onResume();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);
}
