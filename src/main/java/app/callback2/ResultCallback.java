package app.callback2;

/**
 * A callback that is told nothing of the outcome.
 */
public interface ResultCallback {
}
