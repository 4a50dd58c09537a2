package app.remote;

/**
 * The remote controller's link state: state, signal status and signal strength as reported.
 */
public class CameraState {

    private int state;
    private int signalStatus;
    private int signalStrength;

    public int getState() {
        return state;
    }

    public int getSignalStatus() {
        return signalStatus;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
