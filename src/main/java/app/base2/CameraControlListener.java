/*
 * Callback for a camera settings panel opening, closing, resetting, enabling, and choosing a panel
 * page.
 */
package app.base2;

import com.briritor.app.x8s.controls.camera.CameraSettingPanel;

public interface CameraControlListener {
    void onOpen();

    void onDismiss();

    void onModeSelected(CameraSettingPanel.PanelPage item);

    void onEnabledChanged(boolean isEnable);

    void onReset();
}
