/*
 * Adapts a ConfirmDialogListener to the DoubleButtonDialog's ButtonListener, so a left click calls
 * onCancel and a right click calls onConfirm. The constructors pass the title, the message and any
 * button labels through to the superclass.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Two-button confirmation (a DoubleButtonDialog): the left button cancels, the right confirms.
 */
public class ConfirmDialog extends DoubleButtonDialog {

    public interface ConfirmDialogListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * A ButtonListener is passed on as is, without adapting.
     */
    public ConfirmDialog(@NonNull Context context, @Nullable String title, @NonNull String message, final ButtonListener listener) {
        super(context, title, message, listener);
    }

    public ConfirmDialog(@NonNull Context context, @Nullable String title, @NonNull String message, final ConfirmDialogListener listener) {
        super(context, title, message, buttons(listener));
    }

    /**
     * With a single label, that label goes to the right (confirm) button.
     */
    public ConfirmDialog(@NonNull Context context, @Nullable String title, @NonNull String message, String right, final ConfirmDialogListener listener) {
        super(context, title, message, right, buttons(listener));
    }

    public ConfirmDialog(@NonNull Context context, @Nullable String title, @NonNull String message, String left, String right, final ConfirmDialogListener listener) {
        super(context, title, message, left, right, buttons(listener));
    }

    /**
     * Builds a new ButtonListener for each dialog; each click is forwarded to the given listener
     * and nothing else.
     */
    private static ButtonListener buttons(final ConfirmDialogListener listener) {
        return new ButtonListener() {
            @Override
            public void onLeftClick() {
                listener.onCancel();
            }

            @Override
            public void onRightClick() {
                listener.onConfirm();
            }
        };
    }
}
