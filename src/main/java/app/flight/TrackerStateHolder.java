/*
 * Tracks one of three tracker states, starting at IDLE; setState accepts any transition, and only
 * IDLE and READY have query methods.
 */
package app.flight;

public class TrackerStateHolder {

    public static enum TrackerState {
        IDLE,
        READY,
        RUNNING
    }

    private TrackerState state = TrackerState.IDLE;


    public TrackerStateHolder() {

    }

    public boolean isIdle() {
        return state == TrackerState.IDLE;
    }
    public boolean isReady() {
        return state == TrackerState.READY;
    }
    public void setState(TrackerState state) {
        this.state = state;
    }

}
