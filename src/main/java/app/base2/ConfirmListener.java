/*
 * Callback with one method for confirming and one for cancelling.
 */
package app.base2;

public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
