/*
 * Callback for tracked progress changes against a maximum, with an index listener setter.
 */
package app.base2;

public interface ProgressListener {
    void onStartTracking();

    void setIndexListener(IndexListener listener);

    void onStopTracking();

    void onProgressChanged(int progress, int maxPower);
}
