package app.midaro.flymode;

/**
 * State of a take-off, landing or return-home run: IDLE, RUNING while it goes, WAIT_EXIT after
 * a cancel was sent and before the drone confirms it, STOP once it is over.
 */
public enum ExitState {
    IDLE, RUNING, WAIT_EXIT, STOP
}
