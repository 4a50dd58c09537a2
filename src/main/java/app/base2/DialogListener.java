/*
 * Dialog callback for confirm, cancel and close actions.
 */
package app.base2;

public interface DialogListener {
    void onConfirm();
    void onCancel();
    void onClose();
}
