package app.listener;

/**
 * Told when a flight task starts or stops running, so the screen can show or hide its controls.
 */
public interface UiCallback {
    void onTaskRunningChanged(boolean running);
}
