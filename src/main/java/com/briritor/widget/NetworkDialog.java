/*
 * A Dialog whose content, a centred ProgressBar, is built in onCreate, which runs when the dialog
 * is first shown. A theme id of 0 gives the default dialog theme, and indeterminate is passed
 * straight to the bar.
 */
package com.briritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Waiting dialog shown while a network request runs: a spinning progress wheel.
 */
public class NetworkDialog extends Dialog {
    private final boolean indeterminate;

    public NetworkDialog(Context context, int themeResId, boolean indeterminate) {
        super(context, themeResId);
        this.indeterminate = indeterminate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(indeterminate);
        layout.addView(bar);
        setContentView(layout);
    }
}
