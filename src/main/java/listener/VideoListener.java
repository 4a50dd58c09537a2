package listener;

/**
 * Told when the camera's recording flag changes.
 */
public interface VideoListener {
    void onRecordingChanged(boolean recording);
}
