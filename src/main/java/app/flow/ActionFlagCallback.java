/*
 * Listener with two action callbacks and one that reports a boolean flag.
 */
package app.flow;

public interface ActionFlagCallback {
    void onFirstAction();
    void onFlagSet(boolean flag);
    void onSecondAction();
}
