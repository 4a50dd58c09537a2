/*
 * Callback for editing starting, ending, and edit mode being toggled.
 */
package app.base2;

public interface EditListener {
    void onEditStart();

    void onEditEnd();

    void onEditModeChanged(boolean isEnabled);
}
