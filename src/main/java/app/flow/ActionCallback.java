/*
 * Three no-argument callbacks, onFirst, onSecond and onThird, for a listener.
 */
package app.flow;

public interface ActionCallback {
    void onFirst();
    void onSecond();
    void onThird();
}
