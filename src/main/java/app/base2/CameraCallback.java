/*
 * Callback for a camera settings control: item selection with current parameters, save, reset, and
 * changes to mode, index, size, name, progress and enabled state.
 */
package app.base2;

import app.model3.AckCameraCurrentParameters;

public interface CameraCallback {
    void onItemSelected(AckCameraCurrentParameters params);
    void onSave();
    void onReset();
    void onModeChanged(int newMode);
    void onIndexChanged(int newIndex);
    void onSizeChanged(int newSize);
    void onNameChanged(String newName);
    void onProgress(int newProgress);
    void onEnabledChanged(boolean enabled);
}
