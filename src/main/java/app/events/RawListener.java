/*
 * Receives bytes from EventHub.dispatchRaw, on the caller's thread.
 */
package app.events;

public interface RawListener {
    void onRaw(byte[] bytes);
}
