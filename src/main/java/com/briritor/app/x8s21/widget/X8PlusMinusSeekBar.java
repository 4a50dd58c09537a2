/*
 * Wraps a SeekBar whose internal progress runs from 0 to 99, shifted by MIN, so callers see 1 to
 * 100. The minus and plus buttons call step, which goes through setProgress. setProgress clamps
 * the value, moves the bar and always notifies. Drags on the bar notify through onProgressChanged
 * only when they come from the user, so the bar movement caused by setProgress is not reported a
 * second time.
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
 * A slider (1-100) between a minus and a plus button; every change reports (this view's id,
 * value) to the listener.
 */
public class X8PlusMinusSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private static final int MIN = 1;
    private static final int MAX = 100;
    private final SeekBar seekBar;
    private X8CustomSeekBar.SeekChangedListener listener;

    public X8PlusMinusSeekBar(Context context) {
        this(context, null);
    }

    public X8PlusMinusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView minus = button(context, "-");
        minus.setOnClickListener(v -> step(-1));
        addView(minus);
        seekBar = new SeekBar(context);
        // The bar's max is 99 with an offset of 1. For example, internal 49 means 50.
        seekBar.setMax(MAX - MIN);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView plus = button(context, "+");
        plus.setOnClickListener(v -> step(1));
        addView(plus);
    }

    private static TextView button(Context context, String s) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 8, 24, 8);
        return view;
    }

    public void setListener(X8CustomSeekBar.SeekChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // The value is clamped before MIN is subtracted. For example, setProgress(0) gives
        // internal 0, which reads back as 1.
        seekBar.setProgress(Math.max(MIN, Math.min(MAX, progress)) - MIN);
        // This notifies even when nothing changed. For example, pressing plus at 100 reports 100
        // again.
        notifyChanged();
    }

    public int getProgress() {
        return seekBar.getProgress() + MIN;
    }

    private void step(int delta) {
        // The tap is checked against this layout's enabled state, not the buttons' own state.
        if (isEnabled()) {
            setProgress(getProgress() + delta);
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onSeekChanged(getId(), getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made by setProgress arrive here with fromUser false; setProgress has already
        // reported them itself.
        if (fromUser) {
            notifyChanged();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
