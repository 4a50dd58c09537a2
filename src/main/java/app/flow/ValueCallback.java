/*
 * Callback that receives an integer through update.
 */
package app.flow;

public interface ValueCallback {
    void update(int value);
}
