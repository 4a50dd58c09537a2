/*
 * Callback for timer ticks, finishing, and running state changes.
 */
package app.base2;

public interface TimerListener {
    void onTick();

    void onFinish();

    void onRunningChanged(boolean isRunning);
}
