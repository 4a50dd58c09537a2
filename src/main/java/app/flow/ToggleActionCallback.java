/*
 * Callback for cancel, confirm and a checked toggle state.
 */
package app.flow;

public interface ToggleActionCallback {
    void onCancel();
    void onConfirm();
    void onToggle(boolean checked);
}
