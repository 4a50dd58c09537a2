package widget;

import app.dialog.CustomMessageDialog;

/**
 * The default reactions of a CustomMessageDialog.CheckConfirmListener, for listeners that handle
 * only one of its two calls: the other call does nothing by default.
 */
public final class ConfirmListenerDefaults {
    private ConfirmListenerDefaults() {
    }

    public static void notifyConfirm(CustomMessageDialog.CheckConfirmListener listener) {
        // A plain confirm carries no check state, so nothing is recorded.
    }

    public static void notifyConfirmWithCheck(CustomMessageDialog.CheckConfirmListener listener, boolean isChecked) {
        // A listener that reacts only to the plain confirm ignores the check state.
    }
}
