package app.midaro.flymode;

/**
 * Phase of the follow run-time panel: IDLE before it is shown, OEPNVIEW once shown while the
 * target is chosen, RUNNING while following.
 */
public enum DetectionPhase {
    IDLE, OEPNVIEW, RUNNING
}
