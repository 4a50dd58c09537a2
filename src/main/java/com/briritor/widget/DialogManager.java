/*
 * Takes the texts at construction and the styling through setters; setters take effect only at the
 * next showDialog. showDialog builds the whole view tree in code each time: an optional inflated
 * layout, an optional title, the message, then a button row with an optional left button and the
 * right or single button. Button clicks go to the listener when one is set, and otherwise just
 * close the dialog.
 */
package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds and shows a message dialog: a title, a message and either one button or a left and a
 * right button; the listener gets the button clicks. A layout id puts that layout above the
 * message.
 */
public class DialogManager {
    private final Context context;
    private final int layoutId;
    private final CharSequence title;
    private final CharSequence message;
    /**
     * Text of the right button; a single-button dialog also puts its text here and leaves left
     * null.
     */
    private final CharSequence rightOrSingle;
    private final CharSequence left;
    /**
     * When null, each button only dismisses the dialog.
     */
    private OnDialogListener listener;
    /**
     * The most recently built dialog; each showDialog replaces it.
     */
    private Dialog dialog;
    private int titleSize = 18;
    private int messageSize = 15;
    private boolean verticalScreen;
    private boolean clickOutCancel;
    private boolean span;
    /**
     * An Integer so that null can mean keeping the Button's default colour, since 0 is itself a
     * valid colour.
     */
    private Integer rightColor;
    /**
     * 0 means the Button keeps its default background.
     */
    private int rightBackground;

    /**
     * which is 0 for the left button and 1 for the right or single one. The dialog is not
     * dismissed for the listener, so it must close the dialog itself.
     */
    public interface OnDialogListener {
        void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which);

        void dialogBtnLeftListener(View view, DialogInterface dialog, int which);
    }

    public DialogManager(Context context, int layoutId, CharSequence message, CharSequence single) {
        this(context, layoutId, null, message, single, null);
    }

    public DialogManager(Context context, CharSequence title, CharSequence message, CharSequence single) {
        this(context, 0, title, message, single, null);
    }

    /**
     * The right text comes before the left one in the arguments.
     */
    public DialogManager(Context context, CharSequence title, CharSequence message, CharSequence right, CharSequence left) {
        this(context, 0, title, message, right, left);
    }

    private DialogManager(Context context, int layoutId, CharSequence title, CharSequence message, CharSequence right, CharSequence left) {
        this.context = context;
        this.layoutId = layoutId;
        this.title = title;
        this.message = message;
        this.rightOrSingle = right;
        this.left = left;
    }

    public void setOnDiaLogListener(OnDialogListener listener) {
        this.listener = listener;
    }

    public void setTitleSize(int sp) {
        this.titleSize = sp;
    }

    public void setMessageSize(int sp) {
        this.messageSize = sp;
    }

    /** Portrait screens get a wider dialog. */
    public void setVerticalScreen(boolean verticalScreen) {
        this.verticalScreen = verticalScreen;
    }

    public void setClickOutIsCancle(boolean cancel) {
        this.clickOutCancel = cancel;
    }

    /** The message's links (its spans, or HTML links in a plain text) can be clicked. */
    public void setSpan(boolean span) {
        this.span = span;
    }

    /**
     * The single button is the right button, so the single and right setters write the same
     * fields.
     */
    public void setSingleButtonColor(int color) {
        this.rightColor = color;
    }

    public void setSingleButtonBackgroundResource(int resId) {
        this.rightBackground = resId;
    }

    public void setRightButtonColor(int color) {
        this.rightColor = color;
    }

    public void setRightButtonBackgroundResource(int resId) {
        this.rightBackground = resId;
    }

    public void showDialog() {
        // Closes a dialog still on screen from an earlier call so two are not stacked.
        dismissDialog();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(clickOutCancel);
        // 16dp of padding around the content, with half of it above and below the message.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        if (layoutId != 0) {
            // Attached to root as its first child, so the layout sits above the title and message.
            LayoutInflater.from(context).inflate(layoutId, root, true);
        }
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            root.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        if (span && message != null) {
            // A Spanned message is kept as it is, and plain text is parsed as HTML so an anchor
            // tag becomes a link span. LinkMovementMethod is what lets taps reach those spans.
            messageView.setText(message instanceof Spanned ? message : Html.fromHtml(message.toString()));
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            messageView.setText(message);
        }
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (left != null) {
            Button leftButton = new Button(context);
            leftButton.setText(left);
            leftButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.dialogBtnLeftListener(v, dialog, 0);
                } else {
                    dismissDialog();
                }
            });
            // Width 0 with weight 1 makes the two buttons share the row equally; a lone right
            // button fills it.
            buttons.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Button rightButton = new Button(context);
        rightButton.setText(rightOrSingle);
        if (rightColor != null) {
            rightButton.setTextColor(rightColor);
        }
        if (rightBackground != 0) {
            rightButton.setBackgroundResource(rightBackground);
        }
        rightButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.dialogBtnRightOrSingleListener(v, dialog, 1);
            } else {
                dismissDialog();
            }
        });
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // For example, on a screen 1080px wide the dialog is 918px wide in portrait mode and
            // 540px otherwise.
            window.setLayout((int) (width * (verticalScreen ? 0.85f : 0.5f)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Leaves the field set, so a later showDialog still finds the old dialog and skips it once it
     * is no longer showing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
