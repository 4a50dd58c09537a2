/*
 * Callback for a display being shown, hidden, or toggled.
 */
package app.base2;

public interface DisplayListener {
    void onShowDisplay();
    void onHideDisplay();
    void onDisplayChanged(boolean isDisplay);
}
