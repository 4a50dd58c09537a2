/*
 * Draws and drives a horizontal slider: onMeasure turns the dp sizes into pixels and fixes the
 * height, onDraw lays out a rounded track, a filled part up to the thumb and a round thumb from
 * progress, and onTouchEvent turns horizontal drags back into progress. onDraw writes minX and
 * maxX, which drags then read, so a drag only maps correctly after a first measure and draw. A
 * SlideChangeListener hears the start, each change and the end of a drag, and also hears a change
 * on setProgress.
 */
package com.briritor.app.x8s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DensityUtils;

import com.briritor.app.x8s.R;

public class X8SeekBarView extends View {

    /**
     * theView's HEIGHT in dip(dp)
     */
    private float heightDp = 40;

    /**
     * Progress value that puts the thumb at maxX; both the drawing and the drag mapping scale by
     * it.
     */
    private int maxProgress = 100;
    /**
     * View's edge reserved width in dip(dp)
     */
    private float thumbWidthDp = 30;
    /**
     * The diameter of thumb which is a circle,in dip(dp).
     */
    private float thumbDiameterDp = 15.33f;
    /**
     * The thickness of the progress, in dip(dp).
     */
    private float trackThicknessDp = 1.33f;
    /**
     * The radius of the rectangular corner of the seekbar.in dip(dp)
     */
    private float cornerRadiusDp = 0.667f;
    /**
     * Pixel corner radius; onMeasure replaces this starting value with the converted
     * cornerRadiusDp.
     */
    private float cornerRadius = 1.33f;
    private Paint paint;
    /**
     * view's width in px
     */
    private int viewWidth = 0;
    /**
     * view's height in px
     */
    private int viewHeight = 0;
    /**
     * View's edge reserved width in px
     */
    private float thumbWidth;
    private int trackThickness;
    private float thumbRadius;
    private float trackTop;
    private float trackBottom;
    private int trackColor;
    private int progressColor;
    /**
     * True only when the ACTION_DOWN fell inside the view bounds; moves change progress, and start
     * or end callbacks fire, only while it holds.
     */
    private boolean touchActive;

    private int progress;
    private float lastTouchX;
    private float lastTouchY;
    private float dragX;
    private float minX;
    private float maxX;
    /**
     * Recomputed from progress on every onDraw, so setting progress and calling invalidate is
     * enough to move the thumb.
     */
    private float thumbX;
    private float thumbY;

    private SlideChangeListener slideListener;

    public X8SeekBarView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Keeps the finger position between the track ends, so the progress derived from it stays
     * within 0..maxProgress.
     */
    private void clampDragX() {
        if (dragX < minX) {
            dragX = minX;
        } else if (dragX > maxX) {
            dragX = maxX;
        }
    }

    /**
     * Takes the parent's size for AT_MOST and EXACTLY, so a wrap_content width still fills the
     * space offered; only UNSPECIFIED falls back to size.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * Called from every constructor, so paint and both colors exist before the first draw.
     */
    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        trackColor = getContext().getResources().getColor(R.color.white_15);
        progressColor = getContext().getResources().getColor(R.color.white_60);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //if view is in XML,this width and height will changed
        viewWidth = getMeasuredWidth();
        // viewHeight is only set in onMeasure, so nothing is drawn before the first measure pass.
        if (viewHeight == 0) {
            return;
        }
        //Background
        paint.setColor(trackColor);
        minX = thumbWidth / 2;
        maxX = viewWidth - thumbWidth / 2;
        trackTop = viewHeight / 2.0f - trackThickness / 2.0f;
        trackBottom = viewHeight / 2.0f + trackThickness / 2.0f;
        RectF rect1 = new RectF(minX, trackTop, maxX, trackBottom);
        canvas.drawRoundRect(rect1, cornerRadius, cornerRadius, paint);

        //Thumb Location
        float lenth = viewWidth - thumbWidth;
        // With viewWidth 300 and thumbWidth 90, minX is 45 and lenth is 210, so progress 50 of 100
        // gives thumbX 45 + 105 = 150.
        thumbX = minX + lenth * progress / maxProgress;
        thumbY = (int) (viewHeight / 2.0f);


        //Progress
        paint.setColor(progressColor);
        RectF rect2 = new RectF(minX, trackTop, thumbX, trackBottom);
        canvas.drawRoundRect(rect2, cornerRadius, cornerRadius, paint);

        //Thumb
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(thumbX, thumbY, thumbRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are converted again on each measure, and the height is always heightDp whatever
        // heightMeasureSpec asks.
        viewHeight = DensityUtils.dip2px(getContext(), heightDp);
        thumbWidth = DensityUtils.dip2px(getContext(), thumbWidthDp);
        trackThickness = DensityUtils.dip2px(getContext(), trackThicknessDp);
        cornerRadius = DensityUtils.dip2px(getContext(), cornerRadiusDp);
        thumbRadius = DensityUtils.dip2px(getContext(), thumbDiameterDp)/2f;
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag; released again on ACTION_UP or ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Checked against the last measured size, so a touch that starts outside the view
                // leaves the bar inert for the whole gesture.
                touchActive = isTouchOnBar(event);
                if (touchActive && slideListener != null) {
                    slideListener.onSlideStart(X8SeekBarView.this, progress);
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchActive) {
                    dragX = event.getX();
                    clampDragX();
                    // Inverse of the mapping in onDraw: dragX 150 with minX 45 over a 210 px span
                    // gives round(105 / 210 * 100) = 50.
                    progress = Math.round((dragX - minX) / (viewWidth - thumbWidth) * maxProgress);
                    if (slideListener != null) {
                        slideListener.onSlideChanged(X8SeekBarView.this, progress);
                    }
                    lastTouchY = event.getY();
                    lastTouchX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (touchActive && slideListener != null) {
                    slideListener.onSlideEnd(X8SeekBarView.this, progress);
                }
                break;
        }
        // Returns true even for a touch that starts outside the bar, so the view keeps receiving
        // the rest of the gesture.
        return true;
    }


    /**
     * Stores the value as given and reports it through onSlideChanged, the same callback a drag
     * uses, before redrawing.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (slideListener != null) {
            slideListener.onSlideChanged(X8SeekBarView.this, progress);
        }
        invalidate();
    }

    public X8SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public X8SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private boolean isTouchOnBar(MotionEvent event) {
        return event.getX() >= 0 && event.getX() <= viewWidth && event.getY() >= 0 && event.getY() <= viewHeight;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        this.slideListener = listener;
    }

    public static interface SlideChangeListener {
        public void onSlideEnd(X8SeekBarView seekBarView, int progress);

        public void onSlideStart(X8SeekBarView seekBarView, int progress);

        public void onSlideChanged(X8SeekBarView seekBarView, int progress);
    }
}
