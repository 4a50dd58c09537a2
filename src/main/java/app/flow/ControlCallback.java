package app.flow;

/**
 * What the main settings menu asks of the main screen: route and map changes, the settings toggle
 * and the camera actions it forwards.
 */
public interface ControlCallback {
    void onRouteReset(boolean open);

    void onMapType(int position);

    void onSettingsToggle();

    void onCameraShutter();

    void onCameraRecord();

    void onCameraMode();

    void onCameraStop();

    boolean onIntercept(boolean open);

    void onCameraZoom();
}
