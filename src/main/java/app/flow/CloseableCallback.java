/*
 * Callback with primary and secondary actions plus a close notification.
 */
package app.flow;

public interface CloseableCallback {
    void onPrimary();
    void onSecondary();
    void onClose();
}
