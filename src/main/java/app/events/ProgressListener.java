/*
 * Gets current and max from EventHub's main-thread handler for message code 3.
 */
package app.events;

public interface ProgressListener {
    void onProgress(int current, int max);
}
