package com.briritor.album.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.briritor.widget.RoundProgressBar;

/**
 * Download progress of an album item, drawn as a progress ring with its percent.
 */
public class DownloadStateView extends RoundProgressBar {
    public DownloadStateView(Context context) {
        super(context);
    }

    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
