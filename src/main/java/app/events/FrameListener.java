/*
 * Receives frame bytes from EventHub.dispatchFrame while set as the frame slot.
 */
package app.events;

public interface FrameListener {
    void onFrame(byte[] bytes);
}
