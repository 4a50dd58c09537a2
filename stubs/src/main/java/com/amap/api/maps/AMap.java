// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): keeps overlays as objects, plain Web-Mercator, draws plain shapes.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;
    public static final int MAP_TYPE_NAVI = 4;
    public static final int MAP_TYPE_BUS = 5;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    /** Every overlay added and not removed, in drawing order. */
    final List<Object> overlays = new ArrayList<Object>() {
        @Override
        public boolean remove(Object o) {
            view.postInvalidate();
            return super.remove(o);
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;
    OnMapTouchListener mapTouchListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(View view) {
        this.view = view;
    }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, overlays));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, overlays));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, overlays));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, overlays));
    }

    public void clear() {
        overlays.clear();
        view.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
        view.postInvalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /**
     * There is no animation here: the camera jumps straight to the new position, and both listener
     * calls fire before this returns. The SDK moves the camera over an animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    /** The view's size, or the screen's before layout. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.postInvalidate();
    }

    private com.amap.api.maps.model.MyLocationStyle myLocationStyle;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored, and the style set below is kept but never read. No location
        // layer is drawn here, unlike the SDK, which shows the device position when this is
        // enabled.
        myLocationEnabled = enabled;
    }

    public void setMyLocationStyle(com.amap.api.maps.model.MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Draws the map as it stands into a bitmap the size of the view and hands it over on the main looper. */
    public void getMapScreenShot(final OnMapScreenShotListener callback) {
        final Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapScreenShot(bitmap));
    }

    /** A plain background by map type, then polygons, circles, lines and markers in the order added. */
    void draw(Canvas canvas) {
        // A flat colour stands in for the map tiles the SDK renders, and the map type only chooses
        // between two colours.
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE || mapType == MAP_TYPE_NIGHT ? Color.rgb(46, 64, 46) : Color.rgb(88, 96, 104));
        Projection p = getProjection();
        // Overlays are drawn by kind and then in the order they were added, with markers last. The
        // zIndex that the SDK sorts overlays by plays no part here.
        for (Object o : new ArrayList<>(overlays)) {
            if (o instanceof Polygon) {
                ((Polygon) o).draw(canvas, p);
            } else if (o instanceof Circle) {
                ((Circle) o).draw(canvas, p);
            } else if (o instanceof Polyline) {
                ((Polyline) o).draw(canvas, p);
            }
        }
        for (Object o : new ArrayList<>(overlays)) {
            if (o instanceof Marker) {
                Marker marker = (Marker) o;
                marker.draw(canvas, p, view.getContext());
                if (marker.isInfoWindowShown() && marker.isVisible() && infoWindowAdapter != null) {
                    drawInfoWindow(canvas, marker, marker.bounds(p, view.getContext()));
                }
            }
        }
    }

    /** The adapter's window (or its contents) centred above the marker. */
    private void drawInfoWindow(Canvas canvas, Marker marker, RectF markerBounds) {
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            return;
        }
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        canvas.save();
        canvas.translate(markerBounds.centerX() - window.getWidth() / 2f, markerBounds.top - window.getHeight());
        window.draw(canvas);
        canvas.restore();
    }

    /** The top-most visible marker whose image covers the screen point, or null. */
    Marker markerAt(float x, float y) {
        Projection p = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Object o = overlays.get(i);
            if (o instanceof Marker && ((Marker) o).isVisible()) {
                RectF r = ((Marker) o).bounds(p, view.getContext());
                if (r.contains(x, y)) {
                    return (Marker) o;
                }
            }
        }
        return null;
    }

    /** A finger drag of the map: the camera target follows it. */
    void pan(float dx, float dy, boolean ended) {
        if (uiSettings.scrollGesturesEnabled && (dx != 0 || dy != 0)) {
            Projection p = getProjection();
            Point c = p.toScreenLocation(camera.target);
            camera = new CameraPosition(p.fromScreenLocation(new Point((int) (c.x - dx), (int) (c.y - dy))), camera.zoom, camera.tilt, camera.bearing);
            view.postInvalidate();
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        }
        if (ended && cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }
}
