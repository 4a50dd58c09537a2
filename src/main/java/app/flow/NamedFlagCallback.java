/*
 * Callback with prepare and finish events and named boolean flags.
 */
package app.flow;

public interface NamedFlagCallback {
    void onPrepare();
    void onNamedFlag(String name, boolean state);
    void onFinish();
}
