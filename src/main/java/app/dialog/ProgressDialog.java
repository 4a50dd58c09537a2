/*
 * Builds its whole layout in code in the constructor: a centred title, a horizontal bar from 0 to
 * 100, a percent label and a cancel button, stacked vertically on white with 16dp padding. Callers
 * push progress through setProgress. The cancel button dismisses the dialog first and then calls
 * the optional listener.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog with a title, a horizontal progress bar with its percent and a cancel button; cancelling
 * closes it and tells the listener.
 */
public class ProgressDialog extends BaseDialog {
    private final ProgressBar progressBar;
    private final TextView percentText;

    public interface CancelListener {
        void onCancel();
    }

    public ProgressDialog(Context context, String title, final CancelListener listener) {
        super(context);
        // Converts 16dp to pixels for this screen's density; at a density of 2.0 this gives 32
        // pixels.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar);
        percentText = new TextView(context);
        percentText.setGravity(Gravity.CENTER);
        percentText.setText("0%");
        root.addView(percentText);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            dismiss();
            // The listener may be null; the dialog still closes.
            if (listener != null) {
                listener.onCancel();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    /**
     * The label shows the given value as it is, so 42 reads "42%".
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }
}
