package listener;

import app.model3.AckCheckState;
import app.model3.AutoCameraStateADV;

/**
 * The camera's state report and the remote controller's check state.
 */
public interface ParamListener {
    void onCameraInfo(AutoCameraStateADV cameraState);

    void onAckCheck(AckCheckState checkState);
}
