package app.midaro.flymode;

/**
 * Run state of the point to point panel: IDLE while a point is chosen, RUNNING once sent,
 * RUNNING2 when the drone reports the flight under way.
 */
public enum PointSelectState {
    IDLE, RUNNING, RUNNING2
}
