/*
 * Callback with three distinct actions plus a close notification.
 */
package app.flow;

public interface CloseableTripleCallback {
    void onAlphaAction();
    void onBetaAction();
    void onGammaAction();
    void onClose();
}
