package listener;

import app.model3.AckCheckState;
import app.model3.AutoFcBattery;

/**
 * The aircraft battery report and the remote controller's check state.
 */
public interface ParamListener {
    void onFcStatus(AutoFcBattery battery);

    void onAckCheck(AckCheckState checkState);
}
