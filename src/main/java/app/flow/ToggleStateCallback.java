/*
 * Callback for an active flag plus enter and exit events.
 */
package app.flow;

public interface ToggleStateCallback {
    void onActive(boolean on);

    void onEnter();

    void onExit();
}
