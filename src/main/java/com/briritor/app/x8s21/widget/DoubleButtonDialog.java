/*
 * Builds a titled message dialog with a left and a right button from one shared layout. Its four
 * constructors differ only in how many button labels they override and whether the checkbox is
 * shown. Every button click first calls the optional ButtonListener and then dismisses the dialog.
 * The checkbox is a public field, so callers can read its checked state from inside their listener
 * callback.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.dialog.BaseDialog;

import com.briritor.app.x8s21.R;

public class DoubleButtonDialog  extends BaseDialog{
    /**
     * Public so callers can read whether it is checked, for example inside onLeftClick or
     * onRightClick. Only the constructor taking checkBoxText makes it visible.
     */
    public CheckBox checkBox;
    /**
     * Keeps both button labels as the layout defines them.
     */
    public DoubleButtonDialog(@NonNull Context context, @Nullable String title, @NonNull String message,
                              final ButtonListener buttonListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_double_dialog_custom);
        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        // Hidden because this variant supplies no checkbox text; the same holds for the next two
        // constructors.
        checkBox.setVisibility(View.GONE);
        TextView titleText = findViewById(R.id.tv_title);
        // A null title leaves the layout's default title text in place.
        if (title != null) {
            titleText.setText(title);
        }
        TextView messageText = findViewById(R.id.tv_message);
        messageText.setText(message);
        TextView leftButton = findViewById(R.id.btn_left);
        TextView rightButton = findViewById(R.id.btn_right);
        // The listener may be null; the dialog is dismissed either way, always after the callback
        // has run.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onLeftClick();
                }
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onRightClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Overrides only the right button's label; the left keeps the layout's text.
     */
    public DoubleButtonDialog(@NonNull Context context, @Nullable String title,
                              @NonNull String message, String right,
                              final ButtonListener buttonListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_double_dialog_custom);
        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);
        TextView titleText = findViewById(R.id.tv_title);
        if (title != null) {
            titleText.setText(title);
        }
        TextView messageText = findViewById(R.id.tv_message);
        messageText.setText(message);
        TextView leftButton = findViewById(R.id.btn_left);
        TextView rightButton = findViewById(R.id.btn_right);
        rightButton.setText(right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onLeftClick();
                }
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onRightClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Overrides both button labels.
     */
    public DoubleButtonDialog(@NonNull Context context, @Nullable String title,
                              @NonNull String message, String leftText, String rightText,
                              final ButtonListener buttonListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_double_dialog_custom);
        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.GONE);
        TextView titleText = findViewById(R.id.tv_title);
        if (title != null) {
            titleText.setText(title);
        }
        TextView messageText = findViewById(R.id.tv_message);
        messageText.setText(message);
        final TextView leftButton = findViewById(R.id.btn_left);
        final TextView rightButton = findViewById(R.id.btn_right);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onLeftClick();
                }
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onRightClick();
                }
                dismiss();
            }
        });
    }
    /**
     * The only variant that shows the checkbox, labelled with checkBoxText.
     */
    public DoubleButtonDialog(@NonNull Context context, @Nullable String title,
                              @NonNull String message, String leftText, String rightText,String checkBoxText,
                              final ButtonListener buttonListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_double_dialog_custom);
        checkBox = findViewById(R.id.x8_cb_sing_dialog);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(checkBoxText);
        TextView titleText = findViewById(R.id.tv_title);
        if (title != null) {
            titleText.setText(title);
        }
        TextView messageText = findViewById(R.id.tv_message);
        messageText.setText(message);
        final TextView leftButton = findViewById(R.id.btn_left);
        final TextView rightButton = findViewById(R.id.btn_right);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onLeftClick();
                }
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onRightClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Receives the button clicks just before the dialog dismisses itself. AiReturnDialog also uses
     * this interface for its buttons.
     */
    public interface ButtonListener {
        /**
         * When press the left-button
         */
        void onLeftClick();
        /**
         * When press the right-button
         */
        void onRightClick();
    }
}
