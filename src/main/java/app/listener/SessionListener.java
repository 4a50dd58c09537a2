/*
 * Callbacks for connecting, disconnecting, started and removed names, and errors.
 */
package app.listener;

public interface SessionListener {

    void onConnected();

    void onDisconnected();

    void onStarted(String name);

    void onRemoved(String name);

    void onError(String message);
}
