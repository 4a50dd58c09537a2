/*
 * Panel callback for dismiss, open, and a toggle that carries the open state.
 */
package app.flow;

public interface PanelCallback2 {
    void onDismiss();
    void onOpen();
    void onToggle(boolean isOpen);
}
