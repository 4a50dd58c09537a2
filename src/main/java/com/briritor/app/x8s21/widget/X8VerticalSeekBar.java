/*
 * thumbY and onTouchEvent use the same mapping between progress and y, one the inverse of the
 * other, so the thumb lands under the finger. Every setProgress call, from code or touch, clamps
 * the value and reports it through onProgressChanged.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical slider: a track with a round thumb, 0 at the bottom (orientation 0) or at the top. The
 * track leaves room for the value label that follows the thumb (getDestX/getDestY give the label
 * position). Listeners hear the drag start, every change and the drag end.
 */
public class X8VerticalSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never below 1, so progress / maxProgress cannot divide by zero.
     */
    private int maxProgress = 100;
    private int progress;
    private int orientation;
    /**
     * Used only while getHeight() is still 0, before layout.
     */
    private int viewHeight;
    private int labelHeight;
    private OnSlideChangeListener listener;

    public interface OnSlideChangeListener {
        void onSlideStart(X8VerticalSeekBar seekBar, int progress);

        void onProgressChanged(X8VerticalSeekBar seekBar, int progress);

        void onSlideStop(X8VerticalSeekBar seekBar, int progress);
    }

    public X8VerticalSeekBar(Context context) {
        this(context, null);
    }

    public X8VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxProgress(int maxProgress) {
        // Clamps the current progress into the new range and reports it again.
        this.maxProgress = Math.max(1, maxProgress);
        setProgress(progress);
    }

    /** 0: progress grows upwards; otherwise downwards. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /** The height of the whole control and of the value label. */
    public void setViewHeights(int viewHeight, int labelHeight) {
        this.viewHeight = viewHeight;
        this.labelHeight = labelHeight;
        invalidate();
    }

    public void setProgress(int progress) {
        // Example: with max 100, -5 gives 0 and 130 gives 100. The listener is told even when the
        // value does not change.
        this.progress = Math.max(0, Math.min(maxProgress, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress);
        }
    }

    public int getProcess() {
        return progress;
    }

    private int height() {
        return getHeight() > 0 ? getHeight() : viewHeight;
    }

    private float thumbY() {
        // The thumb travels over the height minus one label height, with half a label kept free at
        // each end.
        float span = Math.max(1, height() - labelHeight);
        float fraction = (float) progress / maxProgress;
        // Example: height 300, label 40, progress 25 of 100, orientation 0: span 260, 1 - 0.25 =
        // 0.75, y = 20 + 0.75 * 260 = 215.
        return labelHeight / 2f + (orientation == 0 ? 1 - fraction : fraction) * span;
    }

    public int getDestX() {
        return getLeft() + getWidth();
    }

    public int getDestY() {
        // Puts the label's top edge level with the thumb's centre minus half a label, never above
        // the view's top; in the example above this is top + 195.
        return getTop() + Math.max(0, (int) (thumbY() - labelHeight / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float span = Math.max(1, height() - labelHeight);
        // The inverse of thumbY: y 215 gives (215 - 20) / 260 = 0.75, then 1 - 0.75 = 0.25, so
        // progress 25. Touches beyond the track are clamped by setProgress.
        float fraction = (event.getY() - labelHeight / 2f) / span;
        int value = Math.round((orientation == 0 ? 1 - fraction : fraction) * maxProgress);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // onSlideStart gets the progress from before the jump to the touched point.
                    listener.onSlideStart(this, progress);
                }
                setProgress(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value);
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a lift, so onSlideStop always follows a start.
            case MotionEvent.ACTION_CANCEL:
                setProgress(value);
                if (listener != null) {
                    listener.onSlideStop(this, progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4f);
        canvas.drawLine(cx, labelHeight / 2f, cx, height() - labelHeight / 2f, paint);
        paint.setColor(Color.WHITE);
        // The thumb radius is 16 px, or half the width when the view is narrower.
        canvas.drawCircle(cx, thumbY(), Math.min(getWidth() / 2f, 16f), paint);
    }
}
