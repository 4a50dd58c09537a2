/*
 * Listener for camera commands (reset, zoom steps, capture, recording start and stop, mode,
 * switch, exposure, focus), plus state and frame updates.
 */
package app.flow;

public interface CameraControlCallback {
    void onReset();
    void onZoom(int addValue);
    void onCapture();
    void onRecordStart();
    void onRecordStop();
    void onMode(int cameraRecordMode);
    void onSwitch();
    void onExposure(int value);
    void onFocus();

    void onStateChanged(boolean flirModel, boolean zoom);

    void onFrame(int argb8888, long x1, int y1, int byteCount);
}
