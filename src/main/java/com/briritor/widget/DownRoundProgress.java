package com.briritor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round progress of a firmware update (0-100); drawn as RoundProgressBar.
 */
public class DownRoundProgress extends RoundProgressBar {
    public DownRoundProgress(Context context) {
        super(context);
    }

    public DownRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
