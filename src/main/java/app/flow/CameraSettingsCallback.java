/*
 * Listener for a camera settings panel: open, close, enable, refresh and selection of a
 * CameraActionType option.
 */
package app.flow;

import com.briritor.app.x8s21.controls.camera.CameraActions.CameraActionType;

public interface CameraSettingsCallback {

    void onOpen();

    void onEnable(boolean b);

    void onClose();

    void onRefresh();

    void onOptionSelected(CameraActionType type);
}
