package app.midaro.flymode;

/**
 * Run state of the auto photo panel.
 */
public enum RunState {
    IDLE, RUNNING, STOP
}
