package app.constants;

import com.briritor.app.x8s21.controls.camera.CameraSettings;

/**
 * Outcome of a camera transfer step (Success or Fail).
 */
public enum CameraConstants {
    Success,
    Fail;

    /**
     * Run once at start (MapInitializer), after the stored settings are loaded: until the camera
     * reports its state, the capture mode and photo size are the start values.
     */
    public static void init() {
        CameraSettings.captureMode = CameraSettings.CaptureMode.ideal;
        CameraSettings.photoSize = CameraSettings.PhotoSize.PHOTO_8M_SIZE;
    }
}
