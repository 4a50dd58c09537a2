/*
 * Callback with first and last states and an active flag.
 */
package app.flow;

public interface TriStateCallback {
    void onFirstState();
    void onStateFlag(boolean isActive);
    void onLastState();
}
