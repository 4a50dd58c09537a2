package listener;

import app.aircraft.GimbalState;

/**
 * Told of the gimbal's state.
 */
public interface GimbalListener {
    void onGimbalState(GimbalState gimbalState);
}
