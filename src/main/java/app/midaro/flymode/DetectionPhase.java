package app.midaro.flymode;

/**
 * Phase of the follow run-time panel: IDLE while the target is chosen, RUNNING while following.
 */
public enum DetectionPhase {
    IDLE, RUNNING
}
