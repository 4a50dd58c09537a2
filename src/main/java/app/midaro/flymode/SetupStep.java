package app.midaro.flymode;

/**
 * Steps of the surround (orbit) set-up: choose the circle's centre, the take-off point on the
 * circle, the parameters, then RUNNING.
 */
public enum SetupStep {
    IDLE, SET_CIRCLE_POINT, SET_TAKE_OFF_POINT, SET_PARAMETER, RUNNING
}
