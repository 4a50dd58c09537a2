/*
 * Callback for an exit carrying a state flag, and for running and close events.
 */
package app.flow;

public interface FlagTripleCallback {
    void onExit(boolean state);
    void onRunning();
    void onClose();
}
