/*
 * Builds its layout in code: a padded white column of centred texts above a horizontal row of
 * three equally wide buttons. Each button's click handler first dismisses the dialog, then runs
 * the action that forwards to one listener method.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.BaseDialog;

/**
 * Dialog offering three answers: cancel, keep both, replace. Each button closes it and tells the
 * listener which was chosen. A non-null hint is shown under the message.
 */
public class ChoiceDialog extends BaseDialog {

    public interface ChoiceListener {
        void onSaveBoth();

        void onReplace();

        void onCancel();
    }

    public ChoiceDialog(Context context, String title, String message, String hint, String cancelText,
                        String saveBothText, String replaceText, final ChoiceListener listener) {
        super(context);
        // 16 dp is converted to pixels for the screen's density, e.g. 32 px at density 2.0, and
        // used as padding on every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        addText(root, title, Color.BLACK);
        addText(root, message, Color.DKGRAY);
        // Only null skips the hint; an empty string still adds a blank line of text.
        if (hint != null) {
            addText(root, hint, Color.GRAY);
        }
        LinearLayout buttons = new LinearLayout(context);
        // The listener is read only when a button is clicked, so a null listener fails then with a
        // NullPointerException, not at construction.
        addButton(buttons, cancelText, () -> listener.onCancel());
        addButton(buttons, saveBothText, () -> listener.onSaveBoth());
        addButton(buttons, replaceText, () -> listener.onReplace());
        root.addView(buttons);
        setContentView(root);
    }

    private void addText(LinearLayout root, String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        root.addView(view);
    }

    private void addButton(LinearLayout row, String text, final Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // Dismissing first means the dialog is already closed when the listener runs.
            dismiss();
            action.run();
        });
        // Width 0 with weight 1 splits the row evenly among the three buttons.
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
