/*
 * Receives one untyped data object from a producer; the receiver must cast it.
 */
package app.callback2;

public interface DataCallback {
    void onData(Object data);
}
