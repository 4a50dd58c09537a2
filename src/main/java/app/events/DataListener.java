/*
 * Receives each byte array that EventHub.dispatchData hands to its registered data listeners.
 */
package app.events;

public interface DataListener {
    void onData(byte[] bytes);
}
