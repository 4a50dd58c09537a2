/*
 * Callback for a window opening, closing, hiding, and showing.
 */
package app.base2;

public interface WindowListener {
    void onOpen();
    void onClose();
    void onHide();
    void onShow();
}
