package playback;

/**
 * The device whose frame last answered a pending request.
 */
public class PlaybackPanel {

    private int target = -1;

    public void onTarget(int deviceId) {
        this.target = deviceId;
    }

    public int getTarget() {
        return target;
    }
}
