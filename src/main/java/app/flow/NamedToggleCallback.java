/*
 * Callback for cancelling and for named boolean toggles.
 */
package app.flow;

public interface NamedToggleCallback {
    void onCancel();
    void onNamedToggle(String name, boolean state);
}
