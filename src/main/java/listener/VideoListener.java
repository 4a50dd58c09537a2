package listener;

import app.model3.AutoCameraStateADV;

/**
 * The camera's state report and its recording flag.
 */
public interface VideoListener {
    void onCameraInfo(AutoCameraStateADV cameraState);

    void onRecordingChanged(boolean recording);
}
