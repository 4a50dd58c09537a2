package app.listener;

/**
 * Told when a flight task (AI mode) starts, with its state, and when it ends.
 */
public interface StateListener {
    void onTaskStarted(int state);

    void onTaskEnded();
}
