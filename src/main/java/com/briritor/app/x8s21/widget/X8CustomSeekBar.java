/*
 * Lays out a title, a minus label, a weighted SeekBar, a plus label and the value text in one row.
 * The SeekBar runs from 0 to max-min, and every read and write is shifted by minValue, so the
 * shown value is bar progress plus min. The listener hears the value only when a drag ends or when
 * a minus or plus tap actually changes it. setProgress called from code reports nothing.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A titled slider with minus and plus buttons and the value on the right. A finished drag or a
 * minus/plus tap reports (this view's id, value) to the listener.
 */
public class X8CustomSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final TextView titleText;
    private final SeekBar seekBar;
    private final TextView valueText;
    private int minValue = 0;
    private int maxValue = 100;
    private SeekChangedListener listener;

    public interface SeekChangedListener {
        void onSeekChanged(int viewId, int progress);
    }

    public X8CustomSeekBar(Context context) {
        this(context, null);
    }

    public X8CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        titleText = text(context, "");
        addView(titleText);
        TextView minus = text(context, "-");
        minus.setOnClickListener(v -> step(-1));
        addView(minus);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        // Width 0 with weight 1 lets the bar take whatever space the other children leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView plus = text(context, "+");
        plus.setOnClickListener(v -> step(1));
        addView(plus);
        valueText = text(context, "");
        addView(valueText);
        // Sets the initial range to 0..100 with an empty title.
        setup("", minValue, maxValue);
    }

    private static TextView text(Context context, String s) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    public void setup(String title, int min, int max) {
        this.minValue = min;
        this.maxValue = max;
        titleText.setText(title);
        // The bar's max is the span: setup with min 20 and max 80 gives a 0..60 bar, on which bar
        // progress 10 reads as 30; the current bar position is kept, so the shown value shifts
        // with the new min.
        seekBar.setMax(max - min);
        valueText.setText(String.valueOf(getProgress()));
    }

    public void setProgress(int progress) {
        // The value is clamped to min..max before it is shifted: with min 20 and max 80, a request
        // of 100 becomes 80 and is stored as 60.
        seekBar.setProgress(Math.max(minValue, Math.min(maxValue, progress)) - minValue);
        valueText.setText(String.valueOf(getProgress()));
    }

    private int getProgress() {
        return seekBar.getProgress() + minValue;
    }

    public void setOnSeekChangedListener(SeekChangedListener listener) {
        this.listener = listener;
    }

    private void step(int delta) {
        // Checks this layout's own enabled flag; while it is false, minus and plus taps change
        // nothing.
        if (!isEnabled()) {
            return;
        }
        int before = getProgress();
        setProgress(before + delta);
        // At a bound the clamp leaves the value unchanged, so no report is sent.
        if (getProgress() != before) {
            notifyChanged();
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onSeekChanged(getId(), getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Keeps the label in step for drags and for setProgress alike; the listener is not called
        // here.
        valueText.setText(String.valueOf(progress + minValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // A drag reports only once, on release.
        notifyChanged();
    }
}
