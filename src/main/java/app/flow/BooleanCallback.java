/*
 * Callback that reports a single boolean result through onResult.
 */
package app.flow;

public interface BooleanCallback {
    void onResult(boolean result);
}
