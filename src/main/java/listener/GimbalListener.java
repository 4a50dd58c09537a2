package listener;

import app.aircraft.GimbalState;

/**
 * The gimbal's state after each gimbal report.
 */
public interface GimbalListener {
    void onGimbalState(GimbalState gimbalState);
}
