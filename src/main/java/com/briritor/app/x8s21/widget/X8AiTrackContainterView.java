package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.flow.PointCallback;

/**
 * Layer over the live video that holds the target box (X8TrackOverlayView). While the box layer
 * is hidden, a tap on the video goes to the gesture listener as a point.
 */
public class X8AiTrackContainterView extends FrameLayout {
    private final X8TrackOverlayView trackOverlay;
    private final GestureDetector detector;
    private PointCallback gestureListener;

    public X8AiTrackContainterView(Context context) {
        this(context, null);
    }

    public X8AiTrackContainterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackOverlay = new X8TrackOverlayView(context);
        trackOverlay.setVisibility(GONE);
        addView(trackOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return gestureListener != null;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onPoint(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public X8TrackOverlayView getViewTrackOverlay() {
        return trackOverlay;
    }

    /** Shows the target box layer (it then takes the touches) or hides it. */
    public void setEnableViewTrackOverlay(boolean enable) {
        trackOverlay.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setX8GestureListener(PointCallback listener) {
        this.gestureListener = listener;
    }

    /** A large video (over 800 px wide) gets a larger error text on the box. */
    public void setLargeLayout(boolean large) {
        trackOverlay.setLabelSize(large ? 40f : 28f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
