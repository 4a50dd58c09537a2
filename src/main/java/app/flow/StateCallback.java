/*
 * Three state callbacks, the first of which carries a boolean.
 */
package app.flow;

public interface StateCallback {
    void onStateA(boolean state);
    void onStateB();
    void onStateC();
}
