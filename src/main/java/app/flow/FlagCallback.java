/*
 * Callback with begin and end events and a boolean flag change.
 */
package app.flow;

public interface FlagCallback {
    void onBegin();
    void onFlagChanged(boolean flag);
    void onEnd();
}
