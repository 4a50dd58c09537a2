/*
 * Keeps one rectangle, filled either by the user's drag or by updateTrackRect, along with flags
 * for whether it exists and whether it is shown, a colour code and an error state. During a
 * gesture, the down point is recorded and each move rebuilds and shows the rectangle. On release,
 * the rectangle is reported if it was dragged to at least 20 × 20 pixels; otherwise everything is
 * cleared and onReset is called. onDraw draws only while both showTrackView and hasRect are set.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Target box over the live video. Unless the overlay is custom (drawn only from updateTrackRect),
 * the user drags a rectangle around a target: the listener hears each move and, on release, the
 * chosen rectangle; a tap without a drag clears it (onReset). Rectangles are in this view's pixels.
 * Colours: 0 locked (green), 1 lost (red), 2 weak (yellow); a rejected selection shows its error.
 */
public class X8TrackOverlayView extends View {
    private static final float MIN_SIZE = 20f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean hasRect;
    private float startX;
    private float startY;
    /**
     * Tells a drag from a tap. Only a move after the latest down sets it.
     */
    private boolean dragged;
    private boolean customOverlay;
    private boolean showTrackView;
    private boolean selectError;
    private String errorMsg = "";
    private int trackColor;
    private OverlayListener overlayListener;

    public interface OverlayListener {
        void onTrackStart(float startX, float startY, float endX, float endY, int polygonShape, int trackState, int selectedIndex, int vehiclePosition);

        void onTrackMove(float lastX, float lastY, float lastWidth, float lastHeight, int polygonShape, int trackAction);

        void onReset();
    }

    public X8TrackOverlayView(Context context) {
        this(context, null);
    }

    public X8TrackOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4f);
        paint.setTextSize(32f);
    }

    public void setOverlayListener(OverlayListener listener) {
        this.overlayListener = listener;
    }

    public void setCustomOverlay(boolean customOverlay) {
        this.customOverlay = customOverlay;
    }

    public void setShowTrackView(boolean show) {
        this.showTrackView = show;
        invalidate();
    }

    public void setTrackColor(int color) {
        this.trackColor = color;
        invalidate();
    }

    public void setSelectError(boolean error) {
        this.selectError = error;
        invalidate();
    }

    public void setErrorMsg(String msg) {
        this.errorMsg = msg == null ? "" : msg;
        invalidate();
    }

    void setLabelSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    public void updateTrackRect(int x, int y, int width, int height) {
        // The right and bottom edges come from adding the width and height to the corner. This
        // does not set showTrackView, so nothing is drawn until setShowTrackView(true) is called.
        rect.set(x, y, x + width, y + height);
        hasRect = true;
        invalidate();
    }

    public void clearTrack() {
        hasRect = false;
        selectError = false;
        showTrackView = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (customOverlay) {
            // Returning false on the down event means this view gets none of the later events in
            // the gesture.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // min and max keep the rectangle normalized whichever way the drag goes. For
                // example, from (100,100) to (40,160) gives left 40, top 100, right 100, bottom
                // 160.
                rect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                hasRect = true;
                dragged = true;
                selectError = false;
                showTrackView = true;
                invalidate();
                if (overlayListener != null) {
                    // Reports the position and size, not the corners, with shape 0 and action 1.
                    overlayListener.onTrackMove(rect.left, rect.top, rect.width(), rect.height(), 0, 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release counts as a selection only after a move, and only when both sides
                // reach MIN_SIZE. For example, a 100 × 15 drag fails and is handled like a tap.
                if (dragged && hasRect && rect.width() >= MIN_SIZE && rect.height() >= MIN_SIZE) {
                    trackColor = 0;
                    if (overlayListener != null) {
                        // Reports the corners here, unlike onTrackMove, with the remaining
                        // arguments set to 0.
                        overlayListener.onTrackStart(rect.left, rect.top, rect.right, rect.bottom, 0, 0, 0, 0);
                    }
                } else {
                    clearTrack();
                    if (overlayListener != null) {
                        overlayListener.onReset();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showTrackView || !hasRect) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        // An error overrides the colour code and draws red. Any code other than 1 or 2 draws
        // green.
        paint.setColor(selectError || trackColor == 1 ? Color.RED : trackColor == 2 ? Color.YELLOW : Color.GREEN);
        canvas.drawRect(rect, paint);
        if (selectError && !errorMsg.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            // The text sits 8 pixels above the box, but never higher than one text height below
            // the view's top, so it stays readable near the top edge.
            canvas.drawText(errorMsg, rect.left, Math.max(paint.getTextSize(), rect.top - 8), paint);
        }
    }
}
