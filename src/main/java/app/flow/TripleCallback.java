/*
 * Callback with first and last events and a boolean flag.
 */
package app.flow;

public interface TripleCallback {
    void onFirstEvent();
    void onFlag(boolean state);
    void onLastEvent();
}
