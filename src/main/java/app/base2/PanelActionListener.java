/*
 * Callback for a panel opening, closing, or toggling its expanded state.
 */
package app.base2;

public interface PanelActionListener {
    void onOpen();

    void onClose();

    void onToggle(boolean isExpanded);
}
