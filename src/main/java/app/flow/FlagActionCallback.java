/*
 * Listener for start, pause and stop events and an enabled flag.
 */
package app.flow;

public interface FlagActionCallback {
    void onStart();
    void onPause();
    void onStop();
    void onEnabled(boolean isEnabled);
}
