/*
 * Callback for an on/off toggle and for showing and hiding events.
 */
package app.flow;

public interface ToggleCallback {
    void onToggled(boolean isOn);

    void onShowing();

    void onHiding();
}
