package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the remaining flight time (or n/a) on the main screen.
 */
public class X8MainReturnTimeTextView extends TextView {
    public X8MainReturnTimeTextView(Context context) {
        super(context);
    }

    public X8MainReturnTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrTime(String time) {
        setText(time);
    }
}
