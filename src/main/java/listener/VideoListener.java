package listener;

/**
 * The camera's recording flag from each camera state report.
 */
public interface VideoListener {
    void onRecordingChanged(boolean recording);
}
