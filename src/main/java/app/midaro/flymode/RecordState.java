package app.midaro.flymode;

/**
 * Run state of the AI line (GalbeVan) panel: IDLE before start, RUNNING while the line is
 * recorded or flown, RUNNING2 once the drone reports the mission running, STOP when it ends.
 */
public enum RecordState {
    IDLE, RUNNING, RUNNING2, STOP
}
