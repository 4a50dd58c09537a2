// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): keeps overlays as objects, plain Web-Mercator, draws plain shapes.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/** A plain view that draws its map's overlays and turns touches into the map's listener calls. */
public class MapView extends FrameLayout {
    private final AMap map;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private Marker dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    /** Fills the space its parent offers, as the SDK's view (a full-size surface inside) does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls do nothing here, whereas the SDK's view needs them to create, pause,
     * resume and free its map renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (map.mapTouchListener != null) {
            map.mapTouchListener.onTouch(event);
        }
        // Only taps, one-finger pans and marker drags are handled. Pinch zoom and rotate gestures,
        // which the SDK supports, are not.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                Marker hit = map.markerAt(x, y);
                dragged = hit != null && hit.isDraggable() ? hit : null;
                return true;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > 10;
                if (moved && dragged != null) {
                    if (lastX == downX && lastY == downY && map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragStart(dragged);
                    }
                    dragged.setPosition(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
                    invalidate();
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDrag(dragged);
                    }
                } else if (moved) {
                    map.pan(x - lastX, y - lastY, false);
                }
                if (moved) {
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    Marker marker = map.markerAt(x, y);
                    if (marker != null && map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker)) {
                        return true;
                    }
                    if (marker == null && map.mapClickListener != null) {
                        LatLng point = map.getProjection().fromScreenLocation(new Point((int) x, (int) y));
                        map.mapClickListener.onMapClick(point);
                    }
                } else if (dragged != null) {
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragEnd(dragged);
                    }
                } else {
                    map.pan(0, 0, true);
                }
                dragged = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
