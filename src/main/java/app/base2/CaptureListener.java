/*
 * Callback for capture starting, stopping, and its mode being enabled or disabled.
 */
package app.base2;

public interface CaptureListener {
    void onCaptureStart();
    void onCaptureStop();
    void onModeChanged(boolean enabled);
}
