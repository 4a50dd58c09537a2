/*
 * Callback reporting whether something has become ready.
 */
package app.base2;

public interface StateChangeListener {
    void onStateChanged(boolean isReady);
}
