package listener;

import app.model3.AckCheckState;
import app.model3.AutoCameraStateADV;

/**
 * Told of the camera's state report and of the check-state reply.
 */
public interface ParamListener {
    void onCameraInfo(AutoCameraStateADV cameraState);

    void onAckCheck(AckCheckState checkState);
}
