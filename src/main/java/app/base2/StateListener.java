/*
 * Callback for starting, stopping and the enabled state changing.
 */
package app.base2;

public interface StateListener {
    void onStart();

    void onStop();

    void onEnabledChanged(boolean enabled);
}
