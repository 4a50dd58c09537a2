// Stand-in for the AMap 3D map SDK (a renderer that cannot run here): plain objects the stand-in map keeps and draws.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.amap.api.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Object> owner;
    private List<LatLng> points;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private float zIndex;
    private boolean visible;
    private List<BaseHoleOptions> holeOptions = new ArrayList<>();

    /** Made by the stand-in map, which keeps it in owner until remove(). */
    public Polygon(PolygonOptions o, List<Object> owner) {
        this.owner = owner;
        points = new ArrayList<>(o.points);
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
        zIndex = o.zIndex;
        visible = o.visible;
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<BaseHoleOptions> getHoleOptions() {
        return holeOptions;
    }

    public void setHoleOptions(List<BaseHoleOptions> holeOptions) {
        this.holeOptions = holeOptions != null ? new ArrayList<>(holeOptions) : new ArrayList<>();
    }

    static void ring(Path path, List<LatLng> ring, Projection projection) {
        for (int i = 0; i < ring.size(); i++) {
            Point p = projection.toScreenLocation(ring.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
    }

    /**
     * Draws itself onto a Canvas in screen pixels: the outer ring and every hole go into one
     * even-odd path, so holes are left unfilled, then that path is stroked. Fewer than three
     * points, or a hidden polygon, draws nothing. The real SDK renders polygons in its own map
     * view and has no such method.
     */
    public void draw(Canvas canvas, Projection projection) {
        if (!visible || points.size() < 3) {
            return;
        }
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        ring(path, points, projection);
        for (BaseHoleOptions hole : holeOptions) {
            hole.addTo(path, projection);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }
}
