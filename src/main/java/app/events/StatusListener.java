/*
 * Receives bytes from EventHub.dispatchStatus while registered in its slot.
 */
package app.events;

public interface StatusListener {
    void onStatus(byte[] bytes);
}
