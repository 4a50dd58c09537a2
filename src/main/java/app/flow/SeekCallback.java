/*
 * Range control contract: start and stop, a registered IndexCallback, and changes of mode with
 * range.
 */
package app.flow;

public interface SeekCallback {
    void onStart();
    void onStop();
    void setListener(IndexCallback callback);
    void onRangeChanged(int currentMode, int range);
}
