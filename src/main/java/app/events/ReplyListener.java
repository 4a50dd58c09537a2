/*
 * Receives bytes from EventHub.dispatchReply; EventHub.removeListener clears this slot.
 */
package app.events;

public interface ReplyListener {
    void onReply(byte[] bytes);
}
