/*
 * Callback for a panel being hidden, shown, or toggled visible.
 */
package app.base2;

public interface PanelVisibilityListener {
    void onHide();

    void onShow();

    void onToggled(boolean visible);
}
