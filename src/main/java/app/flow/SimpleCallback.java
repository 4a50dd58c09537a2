/*
 * Callback with accept and reject outcomes.
 */
package app.flow;

public interface SimpleCallback {
    void onAccept();
    void onReject();
}
