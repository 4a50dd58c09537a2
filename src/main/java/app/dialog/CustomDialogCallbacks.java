/*
 * Two static hooks take a confirm listener. Their bodies are empty, so calling them has no effect.
 */
package app.dialog;

public final class CustomDialogCallbacks {

    public static void notifyConfirm(CustomMessageDialog.CheckConfirmListener listener) {
    }

    public static void notifyConfirmWithCheck(CustomMessageDialog.CheckConfirmListener listener, boolean isChecked) {
    }
}
